/*
 * Shows movie categories by name in a RecyclerView and opens MoviesActivity for the tapped one.
 * The adapter keeps the caller's list by reference, and setCategories swaps that list and redraws
 * every row. Each row holder reads the list at tap time, through getAdapterPosition, to fill the
 * id and name extras. So the row shown and the extras sent always come from the same current list.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtreamplay.Activity.MoviesActivity;
import com.valbelor.xtreamplay.Models.Category;
import com.valbelor.xtreamplay.R;

import java.util.List;

public class MovieCategoriesCallback extends RecyclerView.Adapter<MovieCategoriesCallback.CategoryViewHolder> {

    private Context context;
    private List<Category> categories;

    public MovieCategoriesCallback(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before any categories
        // arrive.
        return (categories==null)? 0:categories.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position){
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
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // attachToRoot is false so that RecyclerView attaches the row itself.
        View categoryView = LayoutInflater.from(context).inflate(R.layout.category_layout,parent,false);
        return new CategoryViewHolder(categoryView);
    }

    //! Starts MoviesActivity on CategoryView item click
    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.category_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), MoviesActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets the stored context start the activity even when that
            // context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id", categories.get(getAdapterPosition()).getCategory_id());
            intent.putExtra("name", categories.get(getAdapterPosition()).getCategory_name());
            context.startActivity(intent);
        }
    }
}
