/*
 * Adapter that shows a fixed set of FileControlMenu actions, one TextView row each from the
 * menu_row layout, labelled with the menu's title resource.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jp.gr.java_conf.myoshii.android.voicerecc.R;

final class FileControlMenuAdapter extends ArrayAdapter<FileControlMenu> {

    /**
     * The order here is the row order in the control dialog; the array is static, so every adapter
     * shares the same menu objects.
     */
    private static final FileControlMenu[] FILE_CTRL_MENUS = {
            new PlayMenu(),
            new EditMemoMenu(),
            new SendMenu(),
            new DeleteMenu()
    };

    private final LayoutInflater mInflater;


    FileControlMenuAdapter(Context context) {
        // The layout id is 0 because getView inflates menu_row itself.
        super(context, 0, FILE_CTRL_MENUS);
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as is and only a missing one is inflated; the text is set in
        // both cases.
        TextView txtView = (TextView) convertView;
        if (txtView == null) {
            txtView = (TextView) mInflater.inflate(R.layout.menu_row, parent, false);
        }
        FileControlMenu fileCtrlMenu = getItem(position);
        if (fileCtrlMenu != null) {
            int resId = fileCtrlMenu.getTitleResId();
            txtView.setText(resId);
        }
        return txtView;
    }
}
