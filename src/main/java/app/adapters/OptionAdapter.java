/*
 * Shows a fixed menu of options, each an icon and a name, and maps a tap on each position to an
 * action. The actions open the settings, speed test, help or about screens with a slide
 * transition, show the buy-plus dialog, sign out, or return to MainActivity. The actions cast the
 * adapter's context to Activity, so the adapter has to run inside an Activity. Sign-out first asks
 * for confirmation in a dialog, then blanks the saved credentials before restarting MainActivity.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtreamplay.Activity.AboutUsActivity;
import com.valbelor.xtreamplay.Activity.HelpActivity;
import com.valbelor.xtreamplay.Activity.MainActivity;
import com.valbelor.xtreamplay.Activity.SettingsActivity;
import com.valbelor.xtreamplay.Activity.SpeedTestActivity;
import com.valbelor.xtreamplay.Models.Option;
import com.valbelor.xtreamplay.R;
import com.valbelor.xtreamplay.Utils.ActivityTransitions;
import com.valbelor.xtreamplay.Utils.AppUtils;
import com.valbelor.xtreamplay.Utils.ProfilePreferences;

import java.util.ArrayList;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {

    /**
     * Each new holder replaces this field with its view's context, and the Activity casts in the
     * handlers use whichever context was set last.
     */
    private Context context;
    private ArrayList<Option> options;

    private ProfilePreferences prefs;

    public OptionAdapter(Context context, Activity activity, ArrayList<Option> options) {
        this.context = context;
        this.options = options;
    }


    //Go back to Main Activity
    private void returnToMain(){
        Intent intent = new Intent(context, MainActivity.class);
        Activity activity = (Activity)context;
        ActivityTransitions.startWithSlide(activity, intent);
        // Finishing after the start removes this screen from the back stack, so Back from
        // MainActivity does not return here.
        activity.finish();
    }



    //Shows alert dialog with 2 options - Sign Out -> Yes, Sign out -> No
    private void showSignOutDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.DialogStyle);
        dialog.setMessage(context.getString(R.string.sign_out_title));
        dialog.setPositiveButton(context.getString(R.string.sign_out_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Credentials are cleared before the start, so they are already blank when
                // MainActivity launches.
                clearCredentials();
                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
                ((Activity)context).finish();
            }
        });


        //No only closes the dialog
        dialog.setNegativeButton(context.getString(R.string.sign_out_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // show() returns at once; the buttons act later through their listeners.
        dialog.show();
    }

    private void clearCredentials() {
        prefs = ProfilePreferences.getInstance(context);
        // The three strings are set to empty and RememberMe to false; none of the keys is removed.
        prefs.putString("Host", "");
        prefs.putString("Username", "");
        prefs.putString("Password", "");
        prefs.putBoolean("RememberMe", false);
    }

    @Override
    public int getItemCount() {
        // options must be non-null, or this throws.
        return options.size();
    }


    //This onBind will assign our arraylist to our layout parts

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(OptionViewHolder holder, final int position) {
        holder.titleView.setText(options.get(position).getName());
        holder.iconView.setImageResource(options.get(position).getImage());


        //Set on click listener for every option
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Settings option
                if (position == 0){
                    Intent intent = new Intent(context, SettingsActivity.class);
                    Activity activity = (Activity)context;
                    ActivityTransitions.startWithSlide(activity, intent);
                }

                //Speed test
                if (position == 1){
                    Intent intent = new Intent(context, SpeedTestActivity.class);
                    Activity activity = (Activity)context;
                    ActivityTransitions.startWithSlide(activity, intent);
                }

                //Upgrade to plus package
                if (position == 2){
                    AppUtils.showBuyPlusDialog(context);
                }

                //Help option
                if (position == 3){
                    Intent intent = new Intent(context, HelpActivity.class);
                    Activity activity = (Activity)context;
                    ActivityTransitions.startWithSlide(activity, intent);
                }

                //About us option
                if (position == 4){
                    Intent intent = new Intent(context, AboutUsActivity.class);
                    Activity activity = (Activity)context;
                    ActivityTransitions.startWithSlide(activity, intent);
                }

                //Sign out option
                if (position == 5){
                    showSignOutDialog();
                }

                if (position == 6){
                    returnToMain();
                }

            }
        });

    }


    //Inflates one option row
    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the parent's context, which the holder then stores as the
        // adapter's context.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.option_layout,parent,false);
        return new OptionViewHolder(view);
    }


    //OPTION VIEW HOLDER is one row of the list and it consists of a TextView for the title/name/of the option
    //and ImageView for the icon of the option

    public class OptionViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        ImageView iconView;
        public OptionViewHolder(View itemView) {
            super(itemView);
            // This overwrites the adapter-wide context field, not a field of the holder.
            context = this.itemView.getContext();
            titleView = (TextView) itemView.findViewById(R.id.option_name);
            iconView = (ImageView) itemView.findViewById(R.id.option_icon);
        }
    }

}
