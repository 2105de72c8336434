/*
 * Binds driver-nomination detail records to list rows and passes taps on a row's btn2Via button to
 * the listener given at construction. getView reuses a Holder cached on each row and fills every
 * text field. It then picks which label/value pairs to show, and the status text color, from the
 * item's protocol, situation code, plate and CNH. Items live in the list inherited from the
 * animation library's ArrayAdapter. addAll fills that list and turns a null list into one default
 * item, and indicacaoCount reports its size.
 */
package br.gov.sp.der.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.model.IndicacaoCondutorDetalhe;

import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class IndicacaoListAdapter extends ArrayAdapter<IndicacaoCondutorDetalhe> {
    /**
     * Used only to obtain the LayoutInflater in getView.
     */
    private Context context;
    /**
     * Called from the click listener set on each row's btn2Via, so it must be non-null before any
     * row's button is tapped.
     */
    IClickIndicacao iClickIndicacao;

    public IndicacaoListAdapter(Context context, IClickIndicacao iClickIndicacao) {
        this.context = context;
        this.iClickIndicacao = iClickIndicacao;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        View rowView = convertView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated and its views are looked up once. The Holder kept as the row's tag
        // lets later calls for a recycled row skip those lookups.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.list_item_indicacao_condutor, parent, false);

            holder = new Holder();
            holder.protocolo = rowView.findViewById(R.id.protocolo);
            holder.dataProtocolo = rowView.findViewById(R.id.dataProtocolo);
            holder.horaProtocolo = rowView.findViewById(R.id.horaProtocolo);
            holder.placa = rowView.findViewById(R.id.placa);
            holder.ait = rowView.findViewById(R.id.ait);
            holder.dataInfracao = rowView.findViewById(R.id.dataInfracao);
            holder.horaInfracao = rowView.findViewById(R.id.horaInfracao);
            holder.nomeCondutor = rowView.findViewById(R.id.nomeCondutor);
            holder.cnh = rowView.findViewById(R.id.txtCnh);
            holder.situacao = rowView.findViewById(R.id.situacaoDescricao);
            holder.motivoRejeicao = rowView.findViewById(R.id.motivoRejeicao);
            holder.btn2Via = rowView.findViewById(R.id.btn2Via);
            rowView.setTag(holder);
        } else {
            holder = (Holder) rowView.getTag();
        }

        // Every text field is rewritten on every call, so a recycled row never keeps text from the
        // item it showed before.
        holder.protocolo.setText(mItems.get(position).getProtocolo());
        holder.dataProtocolo.setText(mItems.get(position).getDataProtocolo());
        holder.horaProtocolo.setText(mItems.get(position).getHoraProtocolo());
        holder.placa.setText(mItems.get(position).getPlaca());
        holder.ait.setText(mItems.get(position).getAit());
        holder.dataInfracao.setText(mItems.get(position).getDataInfracao());
        holder.horaInfracao.setText(mItems.get(position).getHoraInfracao());
        holder.nomeCondutor.setText(mItems.get(position).getNomeCondutor());
        holder.cnh.setText(mItems.get(position).getCnh());
        holder.situacao.setText(mItems.get(position).getSituacaoDescricao());
        holder.motivoRejeicao.setText(mItems.get(position).getMotivoRejeicaoDescricao());

        // btn2Via is visible only when the protocol is non-null, not blank after trimming and not
        // exactly "0000000000". For example, "  " or "0000000000" hides it, and "1234567890" shows
        // it.
        if (mItems.get(position).getProtocolo() == null)
            holder.btn2Via.setVisibility(View.GONE);
        else if (mItems.get(position).getProtocolo().trim().equals("") || mItems.get(position).getProtocolo().equals("0000000000"))
            holder.btn2Via.setVisibility(View.GONE);
        else
            holder.btn2Via.setVisibility(View.VISIBLE);

        // The listener is replaced on each bind and captures this call's position, so a tap on a
        // recycled row reports the item now at that position.
        holder.btn2Via.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iClickIndicacao.click2Via(mItems.get(position));
            }
        });

        // A recycled row may carry views hidden for its last item, so every view hidden below
        // starts out shown again.
        for (int id : new int[]{R.id.tituloPlaca, R.id.placa, R.id.tituloAit, R.id.ait, R.id.titulo_cnh, R.id.txtCnh,
                R.id.titulo_nome, R.id.nomeCondutor, R.id.tituloProtocolo, R.id.protocolo, R.id.tituloDataProtocolo,
                R.id.dataProtocolo, R.id.tituloHoraProtocolo, R.id.horaProtocolo}) {
            rowView.findViewById(id).setVisibility(View.VISIBLE);
        }

        // Items without a protocol keep their plate and AIT pairs. Situation "2" colors the status
        // one way and hides the CNH and name pairs. Any other code uses another color and shows
        // those pairs only when the CNH is non-null.
        if (mItems.get(position).getProtocolo() == null || mItems.get(position).getProtocolo().trim().equals("")) {
            if (mItems.get(position).getSituacao().equals("2")) {
                holder.situacao.setTextColor(Color.parseColor("#cc000c"));
                rowView.findViewById(R.id.titulo_cnh).setVisibility(View.GONE);
                rowView.findViewById(R.id.txtCnh).setVisibility(View.GONE);

                rowView.findViewById(R.id.titulo_nome).setVisibility(View.GONE);
                rowView.findViewById(R.id.nomeCondutor).setVisibility(View.GONE);
            } else {
                holder.situacao.setTextColor(Color.parseColor("#066a00"));
                if (mItems.get(position).getCnh() != null) {
                    rowView.findViewById(R.id.titulo_cnh).setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.txtCnh).setVisibility(View.VISIBLE);

                    rowView.findViewById(R.id.titulo_nome).setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.nomeCondutor).setVisibility(View.VISIBLE);
                } else {
                    rowView.findViewById(R.id.titulo_cnh).setVisibility(View.GONE);
                    rowView.findViewById(R.id.txtCnh).setVisibility(View.GONE);

                    rowView.findViewById(R.id.titulo_nome).setVisibility(View.GONE);
                    rowView.findViewById(R.id.nomeCondutor).setVisibility(View.GONE);
                }
            }
        } else {
            // Items with a protocol, "0000000000" included, lose the plate and AIT pairs. Code
            // "97" gets the same color as non-"2" items above, "98" and "99" get a third color,
            // and every other code gets the same color as "2".
            rowView.findViewById(R.id.tituloPlaca).setVisibility(View.GONE);
            rowView.findViewById(R.id.placa).setVisibility(View.GONE);

            rowView.findViewById(R.id.tituloAit).setVisibility(View.GONE);
            rowView.findViewById(R.id.ait).setVisibility(View.GONE);

            if (mItems.get(position).getSituacao().equals("97")) {
                holder.situacao.setTextColor(Color.parseColor("#066a00"));
            } else if (mItems.get(position).getSituacao().equals("98") || mItems.get(position).getSituacao().equals("99")) {
                holder.situacao.setTextColor(Color.parseColor("#0000ff"));
            } else {
                holder.situacao.setTextColor(Color.parseColor("#cc000c"));
            }
        }

        // These checks run after the branch above and can only hide views, so they override it.
        // For example, an item with no protocol, situation "5" and CNH "  " has its CNH pair shown
        // above and hidden again here.
        if (mItems.get(position).getPlaca() == null) {
            rowView.findViewById(R.id.tituloPlaca).setVisibility(View.GONE);
            rowView.findViewById(R.id.placa).setVisibility(View.GONE);
        }

        // A blank or null CNH hides only the CNH pair; the name pair stays as the branch above
        // left it.
        if (mItems.get(position).getCnh() == null || mItems.get(position).getCnh().trim().equals("")) {
            rowView.findViewById(R.id.titulo_cnh).setVisibility(View.GONE);
            rowView.findViewById(R.id.txtCnh).setVisibility(View.GONE);
        }

        // This uses the same null-or-blank test as the branch above. So an item whose protocol is
        // "0000000000" still shows its protocol, date and time while its btn2Via stays hidden.
        if (mItems.get(position).getProtocolo() == null || mItems.get(position).getProtocolo().trim().equals("")) {
            rowView.findViewById(R.id.tituloProtocolo).setVisibility(View.GONE);
            rowView.findViewById(R.id.protocolo).setVisibility(View.GONE);
            rowView.findViewById(R.id.tituloDataProtocolo).setVisibility(View.GONE);
            rowView.findViewById(R.id.dataProtocolo).setVisibility(View.GONE);
            rowView.findViewById(R.id.tituloHoraProtocolo).setVisibility(View.GONE);
            rowView.findViewById(R.id.horaProtocolo).setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * A null list is replaced by a one-item list holding a default-constructed record, so the list
     * shows one row instead of none. Any other list, an empty one included, goes straight to the
     * library's addAll.
     */
    public boolean addAll(List<IndicacaoCondutorDetalhe> indicacoes) {
        if (indicacoes == null) {
            List<IndicacaoCondutorDetalhe> placeholder = new ArrayList<>();
            placeholder.add(0, new IndicacaoCondutorDetalhe());
            return super.addAll(placeholder);
        } else {
            return super.addAll(indicacoes);
        }
    }

    /**
     * Counts the inherited items, which includes the single default item added for a null list.
     */
    public int indicacaoCount() {
        return mItems.size();
    }

    /**
     * Receives the whole record of the row whose btn2Via was tapped.
     */
    public interface IClickIndicacao {
        void click2Via(IndicacaoCondutorDetalhe indicacaoCondutor);
    }

    /**
     * Row views found once at inflation and read back from the row's tag when the row is recycled.
     */
    private class Holder {
        TextView protocolo;
        TextView dataProtocolo;
        TextView horaProtocolo;

        TextView placa;
        TextView ait;
        TextView dataInfracao;
        TextView horaInfracao;

        TextView nomeCondutor;
        TextView cnh;
        TextView situacao;
        TextView motivoRejeicao;

        Button btn2Via;
    }
}
