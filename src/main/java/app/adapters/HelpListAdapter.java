/*
 * Builds a fixed help menu from two parallel arrays: row i shows names[i] with the drawable
 * resource icons[i]. The count comes from names, so icons must be at least as long. Each call to
 * getView inflates a new help_list_item row.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelor.xtreamplay.R;

public class HelpListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String[] names;
    private int[] icons;
    private ImageView iconView;
    private TextView nameView;

    public HelpListAdapter(Context context, String[] names, int[] icons)
    {
        this.context = context;
        this.names = names;
        this.icons = icons;
    }
    @Override
    public int getCount()
    {
        return names.length;
    }

    @Override
    public Object getItem(int position)
    {
        // No item object or id is offered, so callers identify rows by position alone.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is not reused, so every row is a fresh inflation, as the suppressed
        // ViewHolder lint notes. The fields end up holding the last row built.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.help_list_item,parent,false);

        nameView = itemView.findViewById(R.id.help_name);
        iconView = itemView.findViewById(R.id.help_Icon);

        nameView.setText(names[position]);
        iconView.setImageResource(icons[position]);

    return itemView;
    }
}
