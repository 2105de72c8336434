/*
 * RecyclerView adapter that draws MenuInicialModel entries as icon-and-label rows with a txtNovo
 * marker shown per entry. It reports each tap with both the row position and its model to the
 * IMenuInicial listener passed to the constructor.
 */
package br.gov.sp.der.mobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.model.MenuInicialModel;

import java.util.List;

public class MenuInicialAdapter extends RecyclerView.Adapter<MenuInicialAdapter.MenuInicialViewHolder> {
    List<MenuInicialModel> dataset;
    IMenuInicial iMenuInicial;

    /**
     * posicao is the tapped row's layout position and menuInicialModel is the dataset entry at
     * that position.
     */
    public interface IMenuInicial {
        void onClick(int posicao, MenuInicialModel menuInicialModel);
    }

    public MenuInicialAdapter(List<MenuInicialModel> dataset, IMenuInicial iMenuInicial) {
        this.dataset = dataset;
        this.iMenuInicial = iMenuInicial;
    }

    @Override
    public MenuInicialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itens_menu_inicial, parent, false);
        return new MenuInicialViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuInicialViewHolder holder, int position) {
        holder.txtTextIcon.setText(dataset.get(position).getText());
        holder.imgIcon.setImageResource(dataset.get(position).getIcon());

        // Both branches set the visibility, so a recycled row never keeps the marker of an earlier
        // item. GONE also removes the marker's space.
        if (dataset.get(position).isNovo())
            holder.txtNovo.setVisibility(View.VISIBLE);
        else
            holder.txtNovo.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    public class MenuInicialViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView txtTextIcon;
        TextView txtNovo;

        public MenuInicialViewHolder(View itemView) {
            super(itemView);

            imgIcon = itemView.findViewById(R.id.imgIcon);
            txtTextIcon = itemView.findViewById(R.id.txtTextIcon);
            txtNovo = itemView.findViewById(R.id.txtNovo);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same layout position is used both to report the tap and to look up the
                    // model, so the listener gets a matching pair read from dataset at tap time.
                    iMenuInicial.onClick(getLayoutPosition(), dataset.get(getLayoutPosition()));
                }
            });
        }
    }
}
