/*
 * Backs an Android list that shows recognition results as name and value rows, with a divider row
 * wherever an item's name is the sentinel divider###.
 */
package telrovel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldavan.face.baseverify.R;

import java.util.List;

public class RecognitionResultAdapter extends BaseAdapter {

    //context
    public Context context;

    //items
    public List<ResultItem> items;

    /**
     * data is stored by reference as given, and it must hold ResultItem entries, since getView
     * reads their name and value.
     */
    public RecognitionResultAdapter(Context context, List data) {
        this.context = context;
        this.items = data;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Each call inflates a fresh view and ignores convertView, choosing the divider layout or
        // the name/value layout by the item's name.
        View view = null;

        if ("divider###".equals(items.get(position).name)) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_item_recognition_result_divider, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.layout_item_recognition_result, null);

            TextView tvName = view.findViewById(R.id.txt_item_name);
            TextView tvValue = view.findViewById(R.id.txt_item_value);

            tvName.setText(items.get(position).name);
            tvValue.setText(items.get(position).value);
        }


        return view;
    }


    /**
     * One row of the result list; a name of divider### turns the row into a divider, and its value
     * is not shown.
     */
    public static class ResultItem {
        public String name;
        public String value;

        public ResultItem(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

}
