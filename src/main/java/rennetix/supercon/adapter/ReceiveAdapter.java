/*
 * Shows received-stock entries as list rows, each with its number above a day-month-year date. The
 * row count comes from the list passed to the constructor, while each row's text is read from
 * Common.group_receive at the same position. That shared list therefore needs at least as many
 * entries as the passed list.
 */
package rennetix.supercon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetix.supercon.R;

import java.util.ArrayList;
import java.util.HashMap;

import mhd.rr.xmlparser.Common;

public class ReceiveAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> temphashmap = new ArrayList<HashMap<String, String>>();
    private Context context;

    public ReceiveAdapter(Context context, ArrayList<HashMap<String, String>> temps) {
        this.context = context;
        this.temphashmap = temps;
    }

    @Override
    public int getCount() {
        return temphashmap.size();
    }

    /**
     * Returns the position itself rather than a row map.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;

        // Only newly inflated rows get the fixed height of 50 scaled by Common.screendesity;
        // recycled rows keep the height they were given then.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.receivestock, parent, false);
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
            double height = Common.screendesity * 50;
            ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height));
        } else {
            view = convertView;
        }
        TextView txt = (TextView) view.findViewById(R.id.invcno);
        // incoming date is ISO (yyyy-MM-ddT...), shown as dd-MM-yyyy
        String[] date1 = Common.group_receive.get(position).get("date").split("T")[0].split("-");
        // Reverses the year, month and day parts of the date taken from before the "T". The input
        // must have three dash-separated parts, or the index throws.
        String date = date1[2] + "-" + date1[1] + "-" + date1[0];
        txt.setText(Common.group_receive.get(position).get("no") + "\n" + date);
        Animation animation2 = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
        // The push-up animation replays each time a row is bound, including recycled rows during
        // scrolling.
        view.startAnimation(animation2);
        return view;
    }
}
