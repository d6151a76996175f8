/*
 * Shows a detail screen for one e-liquid. Its text, poster and rating come from the launching
 * intent, and the screen also holds a banner ad and a button that opens CommentActivity. For each
 * of five store slots, st1 to st5 under alleliquid/Store/<pID> in Firebase Realtime Database, a
 * listener reads a product page URL. A missing URL collapses that store's block. Otherwise an
 * AsyncTask fetches the page with Jsoup on a worker thread and writes the price, and usually a
 * volume, into the store's TextView in onPostExecute on the main thread. The URL fields sUrl1 to
 * sUrl5 are shared by the listeners, the tasks and the price click handlers, and onDestroy
 * detaches the listeners by rebuilding the same paths from pID.
 */
package ru.garbetia.ruslan_dev.eliquids;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SelectedActivity extends AppCompatActivity {
    private static final String TAG = "SelectedActivity";

    private Button btnComment;
    private TextView tDesc, tBrand, tPg;
    private RatingBar ratingEl;
    private ImageView imgEl;
    private TextView sPrice1, sPrice2, sPrice3, sPrice4, sPrice5;
    private LinearLayout linerBN, linerVD, linerVC, linerVR, linerPO;
    /**
     * The first four are filled from the intent in onCreate; volumeVC, linkHrefPO and linkHref2PO
     * are written by the VarClub and VapePO tasks on a worker thread and read back in their
     * onPostExecute.
     */
    private String desc, pg, brand, pID, nameElic, volumeVC, linkHrefPO, linkHref2PO;
    private int rating1, ratingCount1;
    private String imgFirst;
    /**
     * Each URL is written by its slot's database listener and then read both by the matching
     * scraping task and by the matching price click handler.
     */
    private String sUrl1, sUrl2, sUrl3, sUrl4, sUrl5;
    // The listeners of the st1..st5 links, removed in onDestroy
    private final ValueEventListener[] storeListeners = new ValueEventListener[5];

    /**
     * Root reference from which all five store paths are built, both when attaching listeners and
     * when removing them.
     */
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference mDatabaseReference = database.getReference();
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected);


        //Данные из интента
        pID = getIntent().getStringExtra("pID");
        nameElic = getIntent().getStringExtra("pName");
        imgFirst = getIntent().getStringExtra("pPoster");
        // A missing extra defaults to 1 for both the total and the count, so the bar then shows 1
        // / 1 = 1 star.
        rating1 = getIntent().getIntExtra("pRat", 1);
        ratingCount1 = getIntent().getIntExtra("pRatCount", 1);
        brand = getIntent().getStringExtra("brand");
        desc = getIntent().getStringExtra("desc");
        pg = getIntent().getStringExtra("pg");

        //поиск элементов
        tDesc = (TextView) findViewById(R.id.textDescr);
        tBrand = (TextView) findViewById(R.id.textBrand2);
        tPg = (TextView) findViewById(R.id.textPg2);
        ratingEl = (RatingBar) findViewById(R.id.ratingBar2);
        imgEl = (ImageView) findViewById(R.id.imageView2);
        btnComment = (Button) findViewById(R.id.btnComment);
        sPrice1 = (TextView)findViewById(R.id.textSTprice1);
        sPrice2 = (TextView)findViewById(R.id.textSTprice2);
        sPrice3 = (TextView)findViewById(R.id.textSTprice3);
        sPrice4 = (TextView)findViewById(R.id.textSTprice4);
        sPrice5 = (TextView)findViewById(R.id.textSTprice5);

        linerBN = (LinearLayout)findViewById(R.id.linerST1);
        linerVD = (LinearLayout)findViewById(R.id.linerST2);
        linerVC = (LinearLayout)findViewById(R.id.linerST3);
        linerVR = (LinearLayout)findViewById(R.id.linerST4);
        linerPO = (LinearLayout)findViewById(R.id.linerST5);

        //нулевой размер для скрытия блоков магазинов без ссылки
        LinearLayout.LayoutParams zeroSizeParams = new LinearLayout.LayoutParams(0, 0);
        zeroSizeParams.setMargins(0, 0, 0, 0);
        //AD
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        //установка текста или рейтинга
        tDesc.setText(desc);
        tBrand.setText(brand);
        tPg.setText(pg);
        // Picasso loads asynchronously. centerCrop needs a target size, which resize supplies: the
        // image is scaled to cover 600x800 and the overflow is cropped.
        Picasso.with(this).load(imgFirst).resize(600, 800).centerCrop().into(imgEl);
        // The average keeps its fraction: 17 / 4 gives 4.25. No ratings yet shows 0.
        float resultEl = ratingCount1 == 0 ? 0 : (float) rating1 / ratingCount1;
        ratingEl.setRating(resultEl);
        setTitle(nameElic);

        //Оставить отзыв
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectedActivity.this, CommentActivity.class);
                // Both rating values are passed on unchanged. CommentActivity reads the stored
                // totals again when it adds a rating.
                intent.putExtra("pID", pID);
                intent.putExtra("rating1", rating1);
                intent.putExtra("ratingCount1", ratingCount1);
                startActivity(intent);
            }
        });

        //Ссылки на магазины из базы: есть ссылка - загружаем цену, нет - скрываем блок
        try{
            DatabaseReference beznicDatabase = mDatabaseReference.child("alleliquid").child("Store").child(pID).child("st1");
            // addValueEventListener fires again on every change to this node until onDestroy. Each
            // non-null value starts a new scrape of the page.
            storeListeners[0] = beznicDatabase.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    sUrl1 = dataSnapshot.getValue(String.class);
                    // A null value means the st1 node is absent, so the block is hidden and shrunk
                    // to zero size.
                    if(sUrl1==null){
                        linerBN.setVisibility(View.INVISIBLE);
                        linerBN.setLayoutParams(zeroSizeParams);
                    }else{
                        // An AsyncTask instance can run only once, so every data change needs a
                        // new BezNic. It passes no arguments because the task reads sUrl1
                        // directly.
                        new BezNic().execute();
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }catch(Exception e){}

        try{
            // Same pattern as st1: slot st2 drives VarDex, sPrice2 and linerVD.
            DatabaseReference vardexDatabase = mDatabaseReference.child("alleliquid").child("Store").child(pID).child("st2");
            storeListeners[1] = vardexDatabase.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    sUrl2 = dataSnapshot.getValue(String.class);
                    if(sUrl2==null){
                        linerVD.setVisibility(View.INVISIBLE);
                        linerVD.setLayoutParams(zeroSizeParams);
                    }else{
                        new VarDex().execute();
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }catch(Exception e){}

        try{
            // Slot st3 drives VarClub, sPrice3 and linerVC.
            DatabaseReference varclubDatabase = mDatabaseReference.child("alleliquid").child("Store").child(pID).child("st3");
            storeListeners[2] = varclubDatabase.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    sUrl3 = dataSnapshot.getValue(String.class);
                    if(sUrl3==null){
                        linerVC.setVisibility(View.INVISIBLE);
                        linerVC.setLayoutParams(zeroSizeParams);
                    }else{
                        new VarClub().execute();
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }catch(Exception e){}

        try{
            // Slot st4 drives VapeRU, sPrice4 and linerVR.
            DatabaseReference vaperuDatabase = mDatabaseReference.child("alleliquid").child("Store").child(pID).child("st4");
            storeListeners[3] = vaperuDatabase.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    sUrl4 = dataSnapshot.getValue(String.class);
                    if(sUrl4==null){
                        linerVR.setVisibility(View.INVISIBLE);
                        linerVR.setLayoutParams(zeroSizeParams);
                    }else{
                        new VapeRU().execute();
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }catch(Exception e){}

        try{
            // Slot st5 drives VapePO, sPrice5 and linerPO.
            DatabaseReference vapepoDatabase = mDatabaseReference.child("alleliquid").child("Store").child(pID).child("st5");
            storeListeners[4] = vapepoDatabase.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    sUrl5 = dataSnapshot.getValue(String.class);
                    if(sUrl5==null){
                        linerPO.setVisibility(View.INVISIBLE);
                        linerPO.setLayoutParams(zeroSizeParams);
                    }else{
                        new VapePO().execute();
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }catch(Exception e){}



        sPrice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sUrl1 stays null until the database callback for st1 has arrived; a tap before
                // that does nothing.
                if (sUrl1 == null) {
                    return;
                }
                // The stored string is handed to whatever app handles ACTION_VIEW for that URI,
                // usually a browser.
                Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl1));
                startActivity(web);
            }
        });

        sPrice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sUrl2 == null) {
                    return;
                }
                Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl2));
                startActivity(web);
            }
        });

        sPrice3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sUrl3 == null) {
                    return;
                }
                Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl3));
                startActivity(web);
            }
        });

        sPrice4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sUrl4 == null) {
                    return;
                }
                Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl4));
                startActivity(web);
            }
        });

        sPrice5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sUrl5 == null) {
                    return;
                }
                Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl5));
                startActivity(web);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Index i maps to slot "st" + (i + 1), so index 0 is st1, matching the order the listeners
        // were stored in. The path must match the one the listener was added on for removal to
        // take effect. Slots still null, because their setup threw, are skipped.
        for (int i = 0; i < storeListeners.length; i++) {
            if (storeListeners[i] != null) {
                mDatabaseReference.child("alleliquid").child("Store").child(pID).child("st" + (i + 1))
                        .removeEventListener(storeListeners[i]);
            }
        }
    }

    /**
     * Scrapes the st1 page. doInBackground always returns null; the price travels to onPostExecute
     * through the linkHref field instead.
     */
    public class BezNic extends AsyncTask<String, Void, String> {
        private String linkHref;
        @Override
        protected String doInBackground(String... args) {
            Element link;
            try {
                Document doc = Jsoup.connect(sUrl1).get();
                // first() returns null when no span.price exists, so the next line throws and the
                // exception lands in the catch.
                link = doc.select("span.price").first();
                // linkHref is this task's own: if this page fails to parse, it stays null.
                linkHref = link.text();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String result) {
            // A missing price hides the block but keeps its layout space, because the zero-size
            // params are not applied here.
            if(linkHref!=null){
                // The price text is followed by the localized currency string R.string.BZrub.
                sPrice1.setText(linkHref + " " + getString(R.string.BZrub));
            }else{
                linerBN.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Scrapes the st2 page for a price and a volume; both reach onPostExecute through the task's
     * own fields.
     */
    public class VarDex extends AsyncTask<String, Void, String> {
        private String linkHref, linkHref2;

        @Override
        protected String doInBackground(String... args) {

            Element link;

            Element link2;
            try {
                Document doc = Jsoup.connect(sUrl2).get();
                // get(1) takes the second matching span; a page with fewer than two matches throws
                // and is caught, leaving linkHref null.
                link = doc.select("span[itemprop=price]").get(1);
                link2 = doc.select("div.bx_size").first();
                linkHref = link.attr("content");
                // The decimal part is cut at the last dot, so "450.00" becomes "450".
                if (linkHref.contains(".")){
                    linkHref = linkHref.substring(0, linkHref.lastIndexOf("."));
                }
                linkHref2 = link2.text();
                // The volume is the first space-separated word of the size block, so "30 ml" gives
                // "30".
                String[] words = linkHref2.split(" ");
                linkHref2 = words[0];
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            if(linkHref!=null){
                sPrice2.setText(linkHref + " Руб. (" + linkHref2 + ")");
            }else{
                linerVD.setVisibility(View.INVISIBLE);
            }
        }
    }

/**
 * Scrapes the st3 page, taking the price and the description from the content attributes of their
 * meta tags.
 */
public class VarClub extends AsyncTask<String, Void, String> {
    private String linkHref, linkHref2;
    @Override
    protected String doInBackground(String... args) {
        Element link;
        Element link2;
        try {
            Document doc = Jsoup.connect(sUrl3).get();
            link = doc.select("meta[itemprop=price]").first();
            link2 = doc.select("meta[itemprop=description]").first();
            linkHref = link.attr("content");
            // Trimming matters for the split below: a leading space would make the first word
            // empty, so " 60ml" would yield "".
            linkHref2 = link2.attr("content").trim();


            // Debug logging of the raw scraped values.
            Log.d(TAG, "linkHref: " + linkHref);
            Log.d(TAG, "linkHref2: " + linkHref2);
            String[] words = linkHref2.split(" ");
            // The volume is the description's first word.
            volumeVC = words[0];

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    @Override
    protected void onPostExecute(String result) {
        if(linkHref!=null){
            // The price is shown as scraped, with no decimal trimming; the volume comes from the
            // activity field volumeVC.
            sPrice3.setText(linkHref + " Руб. (" + volumeVC + ")");
        }else{
            linerVC.setVisibility(View.INVISIBLE);
        }
    }
}

/**
 * Scrapes the st4 page. The price is the text of the first price span, and the volume is searched
 * for in the text of the product options table.
 */
public class VapeRU extends AsyncTask<String, Void, String> {
    private String linkHref, linkHref2;
    @Override
    protected String doInBackground(String... args) {
        Element link;
        Elements link2;
        try {
            Document doc = Jsoup.connect(sUrl4).get();
            link = doc.select("span[itemprop=price]").first();
            link2 = doc.select("table.product-options");
            linkHref = link.text();
            linkHref2 = link2.text();
            //объем - слово, идущее после "Объем"
            String[] words = linkHref2.split(" ");
            // The loop keeps going after a match, so the last word containing "Объем" wins. In
            // "Объем 30 Крепость 3" the word after it is "30", shown as "30ml". If no word
            // matches, linkHref2 keeps the whole table text.
            for(int i=0; i< words.length; i++){
                if(words[i].contains("Объем")){
                    // When the matching word is the last one, i + 1 is past the end and the
                    // exception is caught. linkHref is already set by then, so the price still
                    // shows.
                    linkHref2 = words[i+1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    @Override
    protected void onPostExecute(String result) {
        if(linkHref!=null){
            // The "ml" unit is appended here, so the scraped volume is expected to be a bare
            // number.
            sPrice4.setText(linkHref + " Руб. (" + linkHref2 + "ml)");
        }else{
            linerVR.setVisibility(View.INVISIBLE);
        }
    }
}

/**
 * Scrapes the st5 page. Unlike the other tasks, it stores its results in the activity fields
 * linkHrefPO and linkHref2PO.
 */
public class VapePO extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... args) {
        Element link, link2;
        Log.d(TAG, "Папироска: "+sUrl5);
        try {
            Document doc = Jsoup.connect(sUrl5).get();
            // get(0) throws when no element matches, which leaves linkHrefPO as it was before this
            // run.
            link = doc.select("span.product-price-value").get(0);
            // text() of a select element joins the text of all its options, so the part in
            // parentheses lists every option offered rather than a single volume.
            link2 = doc.select("select[name=features[3]]").get(0);
            Log.d(TAG, "link2: "+link2);
            linkHrefPO = link.text();
            linkHref2PO = link2.text();
            Log.d(TAG, "linkHref: "+linkHrefPO);
            Log.d(TAG, "linkHref2: "+linkHref2PO);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    @Override
    protected void onPostExecute(String result) {
        // The block is shown only once a price has been read.
        if(linkHrefPO!=null){
            sPrice5.setText(linkHrefPO + " Руб. (" + linkHref2PO + ")");
        }else{
            linerPO.setVisibility(View.INVISIBLE);
        }
    }
}

}
