/*
 * Screen listing brands live from the alleliquid/Brand node: each database change rebuilds the
 * brands list and sorts it by name in a fresh BrandAll adapter, and a tap opens
 * BrandselectActivity with the chosen name. The listener is attached in onCreate and removed in
 * onDestroy.
 */
package ru.garbetia.ruslan_dev.eliquids;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class BrandlistActivity extends AppCompatActivity {

    private static final String TAG = "BrandlistActivity";

    // Create firebase Database and reference
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Kept with the listener below so onDestroy can detach the same listener from the same node.
     */
    DatabaseReference databaseBrand;
    ValueEventListener brandListener;

    // Brands list
    List<Brand> brands;

    // Brand ListView
    ListView listViewBrands;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brandlist);

        //Title for Toolbar
        setTitle("Выберите бренд");

        //Get Brand node
        databaseBrand = database.getReference().child("alleliquid").child("Brand");

        //Create Brand ArrayList
        brands = new ArrayList<>();

        // Get Brand List
        listViewBrands = (ListView) findViewById(R.id.list_brands);

        //Add event on change event
        brandListener = databaseBrand.addValueEventListener(new ValueEventListener() {
            // Runs once with the node's current children and again after each change below it, so
            // the whole list is rebuilt every time.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Drop brands from the previous snapshot
                brands.clear();

                // Get all brand item to adapter
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // Each child is mapped onto a Brand object by its field names.
                    Brand brand = postSnapshot.getValue(Brand.class);

                    brands.add(brand);
                }

                // Sort brand item
                BrandAll brandAdapter = new BrandAll(BrandlistActivity.this, brands);

                // ArrayAdapter.sort reorders the brands list the adapter was built on, so
                // brands.get(position) in the click handler matches the displayed row.
                brandAdapter.sort(new Comparator<Brand>() {
                    @Override
                    public int compare(Brand o1, Brand o2) {
                        // Case-sensitive String order: "alpha", "Beta", "Zeta" sort as "Beta",
                        // "Zeta", "alpha" because upper-case letters come first.
                        return o1.getBrand().compareTo(o2.getBrand());
                    }
                });

                // Set All brand item to ListView adapter
                listViewBrands.setAdapter(brandAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        //Set on brand item click listener
        listViewBrands.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on brands being in the adapter's sorted order; position indexes that
                // shared list.
                String selectBrand = brands.get(position).getBrand();
                Log.d(TAG, "selectBrand: " + selectBrand);

                Intent intent = new Intent(BrandlistActivity.this, BrandselectActivity.class);

                // BrandselectActivity reads this key to filter e-liquids by brand.
                intent.putExtra("selectBrand", selectBrand);

                BrandlistActivity.this.startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        databaseBrand.removeEventListener(brandListener);
    }
}
