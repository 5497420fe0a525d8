/*
 * Supplies common-problem entries to a list view and fills each row with the entry's title and
 * content. Row views are reused whenever the recycled view is already a TitleContentView.
 */
package org.dalrario.pa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veldezo.zendanix.sdk.game.payment.cmd.CmdCommonProblems;

import org.dalrario.pa.deduction.TitleContentView;

import java.util.List;

/**
 * The list of common problems; each row is a TitleContentView. The list passed in is kept as is, so
 * rows added to it later show after notifyDataSetChanged.
 */
public class ProblemAdapter extends BaseAdapter {
    private Context context;
    private List<CmdCommonProblems.ProblemColumn> problemColumns;

    public ProblemAdapter(Context context, List<CmdCommonProblems.ProblemColumn> problemColumns) {
        this.context = context;
        this.problemColumns = problemColumns;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are never asked for a row.
        return problemColumns == null ? 0 : problemColumns.size();
    }

    @Override
    public CmdCommonProblems.ProblemColumn getItem(int position) {
        return problemColumns.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an entry when entries are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TitleContentView itemView;
        // A recycled view of any other type is dropped and a new row is built, so the view is
        // never wrongly cast.
        if (convertView instanceof TitleContentView) {
            itemView = (TitleContentView) convertView;
        } else {
            itemView = new TitleContentView(context);
        }
        CmdCommonProblems.ProblemColumn problemColumn = getItem(position);
        itemView.setTitleAndContent(problemColumn.title, problemColumn.content);
        return itemView;
    }
}
