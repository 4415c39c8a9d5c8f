/*
 * Displays categories as rows of names and turns a tap into navigation. A row whose category id is
 * -1 calls AppUtils.showBuyPlusDialog. Any other row starts LiveChannelsActivity with that
 * category's id and name as extras. The list is held by reference, can be swapped through
 * setCategories, and a null list shows no rows.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtreamplay.Activity.LiveChannelsActivity;
import com.valbelor.xtreamplay.Models.Category;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.AppUtils;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * Kept by reference, not copied, so the caller's later edits to the list only appear after a
     * redraw.
     */
    private List<Category> categories;
    private Context context;

    public CategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        if (categories==null){
            return 0;
        }else {
            return categories.size();
        }
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // RecyclerView binds only positions below getItemCount, so the list is non-null whenever
        // this runs.
        holder.nameView.setText(categories.get(position).getCategory_name());
    }

    public void setCategories(List<Category> categories) {
        this.categories=categories;
        // The whole list is redrawn, whatever the old list's size. A null argument shows no rows.
        notifyDataSetChanged();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only so the layout's size parameters resolve.
        View v= LayoutInflater.from(context).inflate(R.layout.category_layout,viewGroup,false);
        return new CategoryViewHolder(v);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView nameView;

        CategoryViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.category_name);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, so it matches the row's current place. Id -1 is
            // the one value that opens the dialog instead of the channel list.
            if (categories.get(getAdapterPosition()).getCategory_id() == -1) {
                AppUtils.showBuyPlusDialog(context);
            } else {
               Intent i = new Intent(view.getContext(), LiveChannelsActivity.class);
               // NEW_TASK lets startActivity succeed when the context is not an Activity, for
               // example an application context.
               i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               i.putExtra("id",categories.get(getAdapterPosition()).getCategory_id());
               i.putExtra("name",categories.get(getAdapterPosition()).getCategory_name());
               context.startActivity(i);
            }
        }
    }
}
