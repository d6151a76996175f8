/*
 * Array adapter that shows each Pgvg in a list_brands row by putting its pgvg string into
 * brand_text.
 */
package ru.garbetia.ruslan_dev.eliquids;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class PgvgAll extends ArrayAdapter<Pgvg> {
    private Activity context;
    List<Pgvg> pgvgs;

    public PgvgAll(Activity context, List<Pgvg> pgvgs) {
        super(context, R.layout.list_brands, pgvgs);
        this.context = context;
        this.pgvgs = pgvgs;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call. The text comes from pgvgs, the same list given to
        // the superclass, so sorting through the adapter reorders what this reads.
        View listViewItem = inflater.inflate(R.layout.list_brands, null, true);
        TextView brandText = (TextView) listViewItem.findViewById(R.id.brand_text);
        Pgvg pgvg = pgvgs.get(position);
        brandText.setText(pgvg.getPgvg());
        return  listViewItem;
    }
}
