/*
 * Shows the PG/VG values stored under alleliquid/PG as a sorted list and opens PgselectActivity
 * with the tapped value. A value listener fills pglist from each snapshot and builds a fresh
 * PgvgAll adapter over that list. The click handler reads the same list by position, so both
 * depend on pglist staying in display order. The listener is added in onCreate and removed in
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

public class PglistActivity extends AppCompatActivity {

    private static final String TAG = "PglistActivity";
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference databasePG;
    ValueEventListener pgListener;
    List<Pgvg> pglist;
    ListView listViewPG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pglist);

        setTitle("Выберите из списка (PG/VG):");

        databasePG = database.getReference().child("alleliquid").child("PG");
        pglist = new ArrayList<>();
        listViewPG = (ListView) findViewById(R.id.list_pg);

        // The listener stays attached until onDestroy, so every remote change reruns onDataChange and
        // replaces the adapter with one built from the new snapshot.
        pgListener = databasePG.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // rebuild the list from the current snapshot
                pglist.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Pgvg pgvg = postSnapshot.getValue(Pgvg.class);
                    pglist.add(pgvg);
                }
                // sort pglist here.... :)
                PgvgAll pgAdapter = new PgvgAll(PglistActivity.this, pglist);
                // ArrayAdapter.sort sorts the list the adapter was built on, which is pglist
                // itself, so the row index used in onItemClick points at the item shown. The order
                // is plain string order: "100/0" comes before "70/30" because '1' < '7'. A child
                // with no pgvg value gives a null getPgvg and makes compareTo throw.
                pgAdapter.sort(new Comparator<Pgvg>() {
                    @Override
                    public int compare(Pgvg o1, Pgvg o2) {
                        return o1.getPgvg().compareTo(o2.getPgvg());
                    }
                });
                listViewPG.setAdapter(pgAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        listViewPG.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen string goes out as the "selectPg" extra, which PgselectActivity uses
                // to filter liquids by their pg field.
                String selectPg = pglist.get(position).getPgvg();
                Log.d(TAG, "selectPg: " + selectPg);
                Intent intent = new Intent(PglistActivity.this, PgselectActivity.class);
                intent.putExtra("selectPg", selectPg);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here stops snapshot callbacks from rebuilding an adapter for a destroyed
        // activity.
        databasePG.removeEventListener(pgListener);
    }
}
