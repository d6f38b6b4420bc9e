/*
 * Plays a recorded story with MediaPlayer and changes the shown picture according to how many
 * milliseconds of the story have passed. A Runnable on a Handler recomputes the elapsed time dtme
 * from the start mark otme and picks the picture. The lifecycle methods share tme, otme and dtme:
 * onPause stops the ticks and the sound, and onResume moves otme so the timeline carries on. A tap
 * restarts the story only after it has ended.
 */
package melmelio.tester.kom.dezeemeermin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {

    TextView tv;
    Handler handler;
    /**
     * mydiv sets the tick rate: myinterval is 1000/100 = 10 ms between ticks.
     */
    int x=0, y=0, mydiv=100, myinterval=1000/mydiv,xm,ym,dm,dmm;
    ImageView imv;
    Bitmap btmdolfijn,btmzeepaardje,btmprincesje,btmplaatje2;
    MediaPlayer mp;
    /**
     * All three are in milliseconds; dtme = tme - otme is the position in the story.
     */
    long tme,otme,dtme;
    private Runnable runnable = new Runnable() {
        public void run() {
            tme=System.currentTimeMillis();
            dtme=tme-otme;
            // Each tick first shows the opening picture, and the later ifs overwrite it, so the
            // last threshold passed wins; at dtme = 16000 the 12000 and 15000 tests pass and the
            // seahorse is shown.
            imv.setImageBitmap(btmprincesje); //elemento0
            if (dtme>12000) imv.setImageBitmap(btmdolfijn);//elemento1
            if (dtme>15000) imv.setImageBitmap(btmzeepaardje);//elemento2
            if (dtme>18000) imv.setImageBitmap(btmprincesje);//elemento3
            if (dtme>22900) imv.setImageBitmap(btmdolfijn);//elemento4
            if (dtme>33900) imv.setImageBitmap(btmprincesje);//elemento5
            if (dtme>42000) imv.setImageBitmap(btmplaatje2);
            // The Runnable posts itself again, so ticks continue until onPause removes it.
            handler.postDelayed(runnable, myinterval);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mp=MediaPlayer.create(this,R.raw.verhaaltje1);

        get_screenmax();
        tv=findViewById(R.id.textview);
        imv=findViewById(R.id.imageView);
        imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing until the story has run past 45000 ms, after the last picture
                // (from 42000 ms) has appeared.
                if (dtme>45000) {
                    tme = System.currentTimeMillis();
                    otme = tme; //dtme wordt nu 0
                    dtme = 0;
                    mp.start();
                }
            }
        });
        btmdolfijn= BitmapFactory.decodeResource(getResources(),R.drawable.dolfijn1);
        btmzeepaardje= BitmapFactory.decodeResource(getResources(),R.drawable.zeepaardje1);
        btmprincesje= BitmapFactory.decodeResource(getResources(),R.drawable.princesje1);
        btmplaatje2= BitmapFactory.decodeResource(getResources(),R.drawable.plaatje2);

        keep_screen_on();

        handler= new Handler();
        handler.postDelayed(runnable, myinterval);
        tme=System.currentTimeMillis();
        otme=tme;
        dtme=tme-otme;
        mp.start();
    }

    private void get_screenmax(){
        DisplayMetrics dspmt= new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dspmt);
        if (dspmt!=null){
            ym=dspmt.heightPixels;
            xm=dspmt.widthPixels;
            // dm gets the larger screen side and dmm the smaller; on 1080x1920, dm = 1920 and dmm
            // = 1080.
            if (xm>ym) dm=xm; else dm=ym;
            if (xm>ym) dmm=ym; else dmm=xm;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With no ticks while paused, dtme keeps its last value, which onResume uses.
        handler.removeCallbacks(runnable);
        if(mp.isPlaying()){
            mp.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(runnable, myinterval);
        mp.start();
        tme=System.currentTimeMillis();
        if (dtme>45000) {
            otme=tme; //dtme wordt nu 0
            dtme=0;
        }
        else {
            // The start mark moves so the elapsed time carries on; if paused at dtme = 20000, the
            // next tick again gives about 20000.
            otme=tme-dtme;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        restore_screen();
        // After release the player must not be used again.
        mp.release();
    }

    void keep_screen_on(){
        WindowManager.LayoutParams layout=getWindow().getAttributes();
        layout.flags|= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ;
        getWindow().setAttributes(layout);
    }

    void restore_screen(){
        WindowManager.LayoutParams layout=getWindow().getAttributes();
        // Removes any brightness override so the system setting applies.
        layout.screenBrightness=WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(layout);
    }
}
