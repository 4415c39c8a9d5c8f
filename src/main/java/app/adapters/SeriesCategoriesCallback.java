/*
 * Shows series categories by name in a RecyclerView and opens SeriesActivity for the tapped one,
 * sending the category id and name as extras. The adapter holds the caller's list by reference and
 * reads it at tap time through getAdapterPosition. So after setCategories, a tap reports the
 * category from the new list.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtreamplay.Activity.SeriesActivity;
import com.valbelor.xtreamplay.Models.Category;
import com.valbelor.xtreamplay.R;

import java.util.List;

//A adapter that displays RecyclerView items
public class SeriesCategoriesCallback extends RecyclerView.Adapter<SeriesCategoriesCallback.SeriesCategoryViewHolder> {

    private Context context;
    private List<Category> categories;

    public SeriesCategoriesCallback(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }


    //Return number of categories
    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter can be built before the categories load.
        return (categories==null)? 0:categories.size();
    }

    // Shows the category name
    @Override
    public void onBindViewHolder(SeriesCategoryViewHolder holder, int position){
        holder.nameView.setText(categories.get(position).getCategory_name());
    }

    /**
     * The list reference is replaced, not copied, and every row is redrawn.
     */
    public void setCategories (List<Category> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public SeriesCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // Rows are inflated with the adapter's context and left for RecyclerView to attach.
        View categoryView = LayoutInflater.from(context).inflate(R.layout.category_layout,parent,false);
        return new SeriesCategoryViewHolder(categoryView);
    }

    class SeriesCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;

        SeriesCategoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.category_name);
            // The holder is its own click listener, set once when the row is created and kept
            // through rebinds.
            itemView.setOnClickListener(this);
        }

        //Opens SeriesActivity for the clicked category
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), SeriesActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets the stored context start the activity even when that
            // context isn't an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id", categories.get(getAdapterPosition()).getCategory_id());
            intent.putExtra("name", categories.get(getAdapterPosition()).getCategory_name());
            context.startActivity(intent);
        }
    }








}
