/*
 * Fills list rows with MultaEmbarcadorCpf records taken from the list inherited from the animation
 * library's ArrayAdapter. getView inflates the row layout only when no recycled view is offered
 * and caches its eight text views in a Holder stored as the view's tag. It then copies plate, AIT,
 * date, highway, km, meters, situation and amount from the item at that position. addAll and
 * multasEmbarcadorCount pass straight through to the inherited list.
 */
package br.gov.sp.der.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.model.MultaEmbarcadorCpf;

import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.List;

public class MultasEmbarcadorCpfListAdapter extends ArrayAdapter<MultaEmbarcadorCpf> {
    /**
     * Used only to get the LayoutInflater in getView.
     */
    private Context context;

    public MultasEmbarcadorCpfListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        View rowView = convertView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is inflated and searched only for a new row; a recycled row brings its Holder
        // back through getTag.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.list_item_multa_embarcador_cpf, parent, false);

            holder = new Holder();
            holder.placa = rowView.findViewById(R.id.placa);
            holder.ait = rowView.findViewById(R.id.ait);
            holder.dataInfracao = rowView.findViewById(R.id.data_infracao);
            holder.rodovia = rowView.findViewById(R.id.rodovia);
            holder.km = rowView.findViewById(R.id.km);
            holder.metros = rowView.findViewById(R.id.metros);
            holder.situacao = rowView.findViewById(R.id.situacao);
            holder.valorMulta = rowView.findViewById(R.id.valor_multa);
            rowView.setTag(holder);
        } else {
            holder = (Holder) rowView.getTag();
        }

        // All eight fields are rewritten on every bind, so a recycled row never shows values left
        // from another item.
        holder.placa.setText(mItems.get(position).getPlaca());
        holder.ait.setText(mItems.get(position).getAit());
        holder.dataInfracao.setText(mItems.get(position).getDataInfrac());
        holder.rodovia.setText(mItems.get(position).getRodovia());
        holder.km.setText(mItems.get(position).getKm());
        holder.metros.setText(mItems.get(position).getMetros());
        holder.situacao.setText(mItems.get(position).getSituacao());
        holder.valorMulta.setText(mItems.get(position).getValorMulta());

        return rowView;
    }

    /**
     * Passes the list straight to the library's addAll. Unlike the nomination adapter, a null list
     * gets no placeholder item here.
     */
    public boolean addAll(List<MultaEmbarcadorCpf> multas) {
        return super.addAll(multas);
    }

    /**
     * Number of items held in the inherited list, which is the number of rows the adapter
     * supplies.
     */
    public int multasEmbarcadorCount() {
        return mItems.size();
    }

    private class Holder {
        TextView placa;
        TextView ait;
        TextView dataInfracao;
        TextView rodovia;

        TextView km;
        TextView metros;
        TextView situacao;
        TextView valorMulta;
    }
}
