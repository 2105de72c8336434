/*
 * Fills list rows with MultaEmbarcadorRenavam records from the list inherited from the animation
 * library's ArrayAdapter. It works like the CPF adapter but uses its own row layout and shows
 * seven fields with no plate. getView inflates only when no recycled view is offered and keeps the
 * text views in a Holder tag. It then writes AIT, date, highway, km, meters, situation and amount
 * for the item at that position.
 */
package br.gov.sp.der.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.model.MultaEmbarcadorRenavam;

import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.List;

public class MultasEmbarcadorRenavamListAdapter extends ArrayAdapter<MultaEmbarcadorRenavam> {
    /**
     * Used only to get the LayoutInflater in getView.
     */
    private Context context;

    public MultasEmbarcadorRenavamListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        View rowView = convertView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated and its seven views looked up once; a recycled row reuses the
        // Holder stored as its tag.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.list_item_multa_embarcador, parent, false);

            holder = new Holder();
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

        // Each field is rewritten on every bind, so a recycled row never keeps another item's
        // values.
        holder.ait.setText(mItems.get(position).getAit());
        holder.dataInfracao.setText(mItems.get(position).getDataInfracao());
        holder.rodovia.setText(mItems.get(position).getRodovia());
        holder.km.setText(mItems.get(position).getKm());
        holder.metros.setText(mItems.get(position).getMetros());
        holder.situacao.setText(mItems.get(position).getSituacao());
        holder.valorMulta.setText(mItems.get(position).getValorMulta());

        return rowView;
    }

    /**
     * Hands the list straight to the library's addAll, with no special case for null.
     */
    public boolean addAll(List<MultaEmbarcadorRenavam> multas) {
        return super.addAll(multas);
    }

    /**
     * Size of the inherited item list, that is, how many rows the adapter supplies.
     */
    public int multasEmbarcadorCount() {
        return mItems.size();
    }

    private class Holder {
        TextView ait;
        TextView dataInfracao;
        TextView rodovia;

        TextView km;
        TextView metros;
        TextView situacao;
        TextView valorMulta;
    }
}
