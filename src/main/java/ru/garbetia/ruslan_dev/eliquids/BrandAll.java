/*
 * Adapter that shows each Brand of a list as one row: getView inflates the list_brands layout and
 * puts the brand's name into its brand_text view. The list given to the constructor is kept and
 * read by position, so sorting or clearing that list changes what the rows show.
 */
package ru.garbetia.ruslan_dev.eliquids;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

//Brand ArrayAdapter list
public class BrandAll extends ArrayAdapter<Brand> {
    private Activity context;
    List<Brand> brands;

    public BrandAll(Activity context, List<Brand> brands) {
        super(context, R.layout.list_brands, brands);
        this.context = context;
        this.brands = brands;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();
        View listViewItem = inflater.inflate(R.layout.list_brands, null, true);

        TextView brandText = (TextView) listViewItem.findViewById(R.id.brand_text);

        Brand brand = brands.get(position);
        brandText.setText(brand.getBrand());
        return listViewItem;
    }
}
