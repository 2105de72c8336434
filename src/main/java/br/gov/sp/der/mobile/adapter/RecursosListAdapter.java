/*
 * Binds Recurso records to rows of an animated list and routes a per-row button press to a
 * caller-supplied IClick2Via callback. getView inflates list_item_recurso only when no recycled
 * row is available and caches its views in a Holder tag. It then fills the texts from the Recurso
 * at that position and colors the resultado text by its value. The protocol title, text and button
 * are shown or hidden depending on whether the record has a protocol. The callback receives the
 * row's Recurso together with that row's ProgressBar and Button.
 */
package br.gov.sp.der.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.model.Recurso;

import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.List;

public class RecursosListAdapter extends ArrayAdapter<Recurso> {

    private Context context;
    /**
     * Receives the button presses from every row; it is supplied once in the constructor.
     */
    private IClick2Via iClick2Via;

    private int BLUE = Color.BLUE;
    private int RED = 0xffB50000;
    private int GREEN = 0xff4D852E;
    private int DEFAULT = Color.BLACK;

    public RecursosListAdapter(Context context, IClick2Via iClick2Via) {
        this.context = context;
        this.iClick2Via = iClick2Via;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Holder holder;
        if (convertView == null) {
            convertView = vi.inflate(R.layout.list_item_recurso, parent, false);
            holder = new Holder();
            holder.ait = convertView.findViewById(R.id.ait);
            holder.dataEntrega = convertView.findViewById(R.id.rodovia);
            holder.dataResultado = convertView.findViewById(R.id.km);
            holder.resultado = convertView.findViewById(R.id.metros);
            holder.tipo = convertView.findViewById(R.id.data_infracao);
            holder.protocolo = convertView.findViewById(R.id.protocolo);
            holder.tituloProtocolo = convertView.findViewById(R.id.titulo_protocolo);
            holder.btn2Via = convertView.findViewById(R.id.btn2Via);
            holder.progressBar = convertView.findViewById(R.id.progressBar);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.ait.setText(mItems.get(position).getAit());
        holder.dataEntrega.setText(mItems.get(position).getDtEntrega());
        holder.dataResultado.setText(mItems.get(position).getDtResultado());
        holder.resultado.setText(mItems.get(position).getResultado());
        holder.tipo.setText(mItems.get(position).getTipo());
        String resultado = mItems.get(position).getResultado();
        // The comparison ignores case, so "DEFERIDO" and "deferido" both turn green; any other
        // non-null value falls back to black, and a null value leaves the current color as it is.
        if (resultado != null) {
            if (resultado.equalsIgnoreCase("Deferido")) {
                holder.resultado.setTextColor(GREEN);
            } else if (resultado.equalsIgnoreCase("Em Julgamento")) {
                holder.resultado.setTextColor(BLUE);
            } else if (resultado.equalsIgnoreCase("Indeferido")) {
                holder.resultado.setTextColor(RED);
            } else {
                holder.resultado.setTextColor(DEFAULT);
            }
        }
        String protocolo = mItems.get(position).getProtocolo();
        // A row without a protocol hides the title, the protocol text and the button with GONE, so
        // they take no space; the VISIBLE branch restores them on a recycled row that had been
        // hidden.
        if (protocolo != null) {
            holder.tituloProtocolo.setVisibility(View.VISIBLE);
            holder.protocolo.setVisibility(View.VISIBLE);
            holder.btn2Via.setVisibility(View.VISIBLE);
            holder.protocolo.setText(protocolo);
        } else {
            holder.tituloProtocolo.setVisibility(View.GONE);
            holder.protocolo.setVisibility(View.GONE);
            holder.btn2Via.setVisibility(View.GONE);
        }
        // The listener is replaced on each bind so that a recycled button reports the current
        // position rather than the one it was first bound to; holder is final so the anonymous
        // class can pass its ProgressBar and Button.
        holder.btn2Via.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iClick2Via.onClick(mItems.get(position), holder.progressBar, holder.btn2Via);
            }
        });
        return convertView;
    }

    public int recursosCount() {
        return this.mItems.size();
    }

    private class Holder {
        TextView ait;
        TextView dataEntrega;
        TextView dataResultado;
        TextView protocolo;
        TextView resultado;
        TextView tipo;
        TextView tituloProtocolo;
        Button btn2Via;
        ProgressBar progressBar;
    }

    public boolean addAll(List<Recurso> collection) {
        return super.addAll(collection);
    }

    /**
     * Implemented by the owner of the adapter; the ProgressBar and Button passed in belong to the
     * tapped row, so the handler can change that row's views directly.
     */
    public interface IClick2Via {
        void onClick(Recurso r, ProgressBar pb, Button b);
    }
}
