/*
 * Lists past entries as plain rows for an AdapterView, each row showing a username and a date. The
 * row count is the size of the list given to the constructor.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbelor.xtreamplay.Models.Past;
import com.valbelor.xtreamplay.R;

import java.util.List;

public class PastAdapter extends BaseAdapter{

    private Context context;
    private List<Past> pastList;
    private TextView usernameView;
    private TextView dateView;
    private LayoutInflater inflater;

    public PastAdapter(Context context, List<Past> pastList){
        this.context = context;
        this.pastList = pastList;
    }

    @Override
    public int getCount() {
        return pastList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem always returns null and getItemId always returns 0, so entries can't be fetched
        // through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, as the ViewHolder lint
        // suppression allows. The two TextView fields are overwritten on each call.
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View imageView = inflater.inflate(R.layout.past_layout, parent, false);
        usernameView = (TextView) imageView.findViewById(R.id.pastTitle);
        dateView = (TextView) imageView.findViewById(R.id.pastDate);
        usernameView.setText(pastList.get(position).getUsername());
        dateView.setText(pastList.get(position).getDate());
        return imageView;
    }
}
