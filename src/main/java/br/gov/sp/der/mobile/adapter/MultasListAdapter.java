/*
 * Binds a list of Multa records to rows of an animated list. getView inflates list_item_multa only
 * when no recycled row is available. It caches that row's eight TextViews in a Holder stored as
 * the view's tag, then fills them from the Multa at the given position in the inherited mItems
 * list. Callers load data through addAll and read the item count through multasCount.
 */
package br.gov.sp.der.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.model.Multa;

import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.List;

public class MultasListAdapter extends ArrayAdapter<Multa> {

    /**
     * Used only to obtain the LayoutInflater in getView.
     */
    private Context context;

    public MultasListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Holder holder = null;
        // A null convertView means no row is available for reuse, so the layout is inflated and
        // its views are looked up once; a reused row skips findViewById by reading its Holder back
        // from the tag.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.list_item_multa, parent, false);
            holder = new Holder();
            holder.ait = convertView.findViewById(R.id.ait);
            holder.dataInfracao = convertView.findViewById(R.id.data_infracao);
            holder.rodovia = convertView.findViewById(R.id.rodovia);
            holder.km = convertView.findViewById(R.id.km);
            holder.metros = convertView.findViewById(R.id.metros);
            holder.pontuacao = convertView.findViewById(R.id.pontuacao);
            holder.situacao = convertView.findViewById(R.id.situacao);
            holder.valorMulta = convertView.findViewById(R.id.valor_multa);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Every text is rewritten on each call because a recycled row still shows the values of
        // the item it displayed before.
        holder.ait.setText(mItems.get(position).getAit());
        holder.dataInfracao.setText(mItems.get(position).getDataInfracao());
        holder.rodovia.setText(mItems.get(position).getRodovia());
        holder.km.setText(mItems.get(position).getKm());
        holder.metros.setText(mItems.get(position).getMetros());
        holder.pontuacao.setText(mItems.get(position).getPontuacao());
        holder.situacao.setText(mItems.get(position).getSituacao());
        holder.valorMulta.setText(mItems.get(position).getValorMulta());
        return convertView;
    }

    private class Holder {
        TextView ait;
        TextView dataInfracao;
        TextView rodovia;
        TextView km;
        TextView metros;
        TextView pontuacao;
        TextView situacao;
        TextView valorMulta;
    }

    /**
     * Delegates to the inherited addAll and returns its result unchanged.
     */
    public boolean addAll(List<Multa> collection) {
        return super.addAll(collection);
    }

    public int multasCount() {
        return this.mItems.size();
    }
}
