/*
 * RecyclerView adapter that shows MenuImagem entries as icon-and-text rows and reports the tapped
 * row's position to an IMenuImageItem listener. The list and the listener are plain fields with
 * setters. Each view holder reads the adapter's listener field at click time, so a listener set
 * later also applies to rows already on screen.
 */
package br.gov.sp.der.mobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.model.MenuImagem;

import java.util.List;

public class MenuImagemItem extends RecyclerView.Adapter<MenuImagemItem.MenuImageItemViewHolder> {
    List<MenuImagem> dataSet;

    public List<MenuImagem> getDataSet() {
        return dataSet;
    }

    /**
     * Replaces the list reference only; nothing here tells the RecyclerView to rebind its rows.
     */
    public void setDataSet(List<MenuImagem> dataSet) {
        this.dataSet = dataSet;
    }

    public IMenuImageItem getiMenuImageItem() {
        return iMenuImageItem;
    }

    public void setiMenuImageItem(IMenuImageItem iMenuImageItem) {
        this.iMenuImageItem = iMenuImageItem;
    }

    IMenuImageItem iMenuImageItem;

    /**
     * Receives the layout position of the tapped row.
     */
    public interface IMenuImageItem {
        void onClick(int position);
    }

    public MenuImagemItem(List<MenuImagem> dataSet, IMenuImageItem iMenuImageItem) {
        this.dataSet = dataSet;
        this.iMenuImageItem = iMenuImageItem;
    }

    @Override
    public MenuImageItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_imagem_item, parent, false);
        return new MenuImageItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuImageItemViewHolder holder, int position) {
        holder.txtMenuItem.setText(dataSet.get(position).getDescricao());
        holder.imgIcon.setImageResource(dataSet.get(position).getResource());

        // The divider is hidden on the last row and made visible on every other. A recycled row
        // that used to be last therefore gets it back. With 4 items only position 3 hides it, and
        // INVISIBLE keeps the divider's space.
        if (position == dataSet.size() -1) {
            holder.divider.setVisibility(View.INVISIBLE);
        }
        else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public class MenuImageItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtMenuItem;
        ImageView imgIcon;
        View divider;

        public MenuImageItemViewHolder(View itemView) {
            super(itemView);

            txtMenuItem = itemView.findViewById(R.id.txtMenuItem);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            divider = itemView.findViewById(R.id.divider);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition gives the position the user sees at tap time, which can
                    // differ from the bound position while adapter changes are pending.
                    iMenuImageItem.onClick(getLayoutPosition());
                }
            });
        }
    }
}
