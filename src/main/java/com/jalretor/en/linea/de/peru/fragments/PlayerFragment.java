/*
 * Player screen that shows one radio's name, logo, favorite state, play state and recording state,
 * and passes button taps to the host activity. The host is cast to both MainActivity and
 * PlayerFragmentListener, so it must be both. The radio reaches the screen through setData or
 * updateAlbum, possibly before the views exist. serviceCommunication turns RadioService status
 * strings into labels and icons. A seek bar sets the music stream volume, and a settings observer
 * moves the bar when the volume changes elsewhere. A banner ad is added under the player.
 */
package com.jalretor.en.linea.de.peru.fragments;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jalretor.en.linea.de.peru.MainActivity;
import com.jalretor.en.linea.de.peru.R;
import com.jalretor.en.linea.de.peru.models.RadioEntity;
import com.jalretor.en.linea.de.peru.service.RadioService;
import com.jalretor.en.linea.de.peru.utils.ListaRadio;

public class PlayerFragment extends Fragment {
    private String LOG = "PlayerFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ImageView btnPlay;
    private ImageView btnNext;
    private ImageView btnBack;
    private ImageView btnFavorite;
    private TextView txtEstado;
    private TextView txtNombreRadio;
    /**
     * May be set before onCreateView; onCreateView then draws it at the end.
     */
    private RadioEntity radio;
    private ImageView imgRadioLogo;
    private ImageView btnRecord;
    /**
     * Copied from the service's recording flag before each redraw so updateAlbum shows the right
     * record icon.
     */
    private boolean grabando;
    private String mParam1;
    private String mParam2;
    private PlayerFragmentListener mListener;
    private SeekBar volControl;
    private AudioManager audioManager;
    private ContentObserver mVolumeObserver;
    private ImageView btnPausa;
    private ImageView btnRec;
    private boolean play;
    private Handler handler;
    private boolean actualizar;
    private ImageView btnDetener;
    /* Banner publicidad */
    private AdView adView;

    public PlayerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional; the two params stay null when none were supplied.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_player, container, false);

        btnPlay = (ImageView)v.findViewById(R.id.btnPlay);
        btnNext = (ImageView)v.findViewById(R.id.btnNext);
        btnBack = (ImageView)v.findViewById(R.id.btnBack);

        btnFavorite = (ImageView)v.findViewById(R.id.btFavorite);
        txtNombreRadio = (TextView)v.findViewById(R.id.txtNombreRadio);
        txtEstado = (TextView)v.findViewById(R.id.txtEstado);
        imgRadioLogo = (ImageView)v.findViewById(R.id.imgRadioLogo);
        volControl = (SeekBar)v.findViewById(R.id.volumebar);
        btnRecord = (ImageView) v.findViewById(R.id.btnRec);


        // Plays whatever radio was last stored by setData, updateAlbum or serviceCommunication.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).reproducir(radio);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PlayerFragmentListener)getActivity()).siguiente();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PlayerFragmentListener)getActivity()).anterior();
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).actualizarFavoritos(radio.id);
            }
        });
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PlayerFragmentListener)getActivity()).grabar();

            }
        });
        // The bar's range matches the stream's, so with a maximum of 15 and a current volume of 7
        // the bar starts at 7 of 15.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // setup VOLUME bars
        volControl.setMax(maxVolume);
        volControl.setProgress(curVolume);
        volControl.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Flag 0 shows no system volume panel. This also runs when the observer
                        // calls setProgress, which writes back the volume it just read.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

      /*
      * observer that moves the volume bar
      * when the stream volume changes
      * */
        Handler mHandler = new Handler();
        // This observer only moves the bar to the current stream volume; it is registered below
        // for changes to the system settings, where the volume keys write.
        mVolumeObserver = new ContentObserver(mHandler) {

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Guards against running before the views and audio manager are set.
                if(volControl != null && audioManager != null) {
                    int volume =    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    volControl.setProgress(volume);
                }
            }
        };
        // Passing true for descendants makes a change to any system setting under this URI trigger
        // a re-read of the volume.
        getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mVolumeObserver);

        // Draws a radio that was handed over before the views existed.
        if(radio!=null)
            updateAlbum(radio);

        //crear publicidad banner
        crearPublicidadBanner(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void serviceCommunication(String message,RadioService radioService){
        Log.i( "PlayerFragment" ,"serviceCommunication() "+"message "+message);
        if(message.equals("CREATED")){
        }

        // Refreshed first so that the updateAlbum calls below draw the current record icon.
        if(radioService!=null){
           grabando = radioService.recordHelper.recordRunFlag;
        }

        // Without views nothing is drawn and the service's radio is not stored.
        if(txtEstado!=null&&radioService!=null){
            // Redraws from the service's current radio for every message. Labels set after this
            // call then replace the label that updateAlbum wrote.
            updateAlbum(radioService.radioActual);
            Log.i(LOG,"serviceCommunication grabando "+grabando+" message "+message);
            if(message.equals("STARTED")){
                txtEstado.setText("Reproduciendo");
                // Setting playing before the redraw switches the play button to its pause image.
                radioService.radioActual.playing = true;
                updateAlbum(radioService.radioActual);
            }else if(message.equals("PAUSED")){
                txtEstado.setText("Pausa");
            }else if(message.equals("STOPPED")){
                // updateAlbum writes "Pausa" and the play image, then the next line replaces the
                // label with "Detenido".
                radioService.radioActual.playing = false;
                updateAlbum(radioService.radioActual);
                txtEstado.setText("Detenido");
            }
            else if(message.equals("CONNECTING")){
                txtEstado.setText("Cargando");
            }else if(message.equals("ERROR")){
                txtEstado.setText("Error");
            }else if(message.equals("RECORDING_START")){
                btnRecord.setImageResource(R.drawable.grabarstop);
            }else if(message.equals("RECORDING_STOP")){
                btnRecord.setImageResource(R.drawable.grabar);
            }
        }else{
            Log.i( "PlayerFragment" ,"radioService null");
        }
    }

    /**
     * Reads the favorite flag from the shared ListaRadio list, using radio.id as the list index,
     * rather than from this fragment's radio copy.
     */
    public void actualizarFavoritos(){
        btnFavorite.setImageResource(ListaRadio.instance(getContext()).lista.get(radio.id).favorito?R.drawable.favoritos1:R.drawable.favoritos);
    }

    /**
     * Unlike serviceCommunication, radioService is dereferenced without a null check.
     */
    public void setData(RadioEntity myRadio,RadioService radioService){
        radio = myRadio;
        grabando = radioService.recordHelper.recordRunFlag;
        if(radio!=null)
        updateAlbum(radio);
    }

    /**
     * myRadio is dereferenced before any check, so callers pass a non-null radio. The radio is
     * always stored, and the views are only updated once they exist.
     */
    public void updateAlbum(RadioEntity myRadio){
        Log.i("PlayerFragment","updateAlbum() "+myRadio.nombre+" "+myRadio.id+" "+myRadio.playing);
        radio = myRadio;
        if(txtNombreRadio!=null){
            txtNombreRadio.setText(radio.nombre);
            btnFavorite.setImageResource(radio.favorito?R.drawable.favoritos1:R.drawable.favoritos);
            imgRadioLogo.setImageResource(radio.imagenRes);
            // Example: playing true gives "Reproduciendo" with the pause image; false gives
            // "Pausa" with the play image.
            if(radio.playing) {
                txtEstado.setText("Reproduciendo");
                btnPlay.setImageResource(R.drawable.btn_pause_active);
            }else {
                txtEstado.setText("Pausa");
                btnPlay.setImageResource(R.drawable.btn_play_active);
            }
            btnRecord.setImageResource(grabando ? R.drawable.grabarstop : R.drawable.grabar);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

    }
    /* Método para crear el anuncio de google banner*/
    private void crearPublicidadBanner(View v) {

        // Create an ad.
        adView = new AdView(getContext());
        // The unit id comes from a string resource; SMART_BANNER sizes the ad to the screen width.
        adView.setAdUnitId(getResources().getString(R.string.id_admob_banner));
        adView.setAdSize(AdSize.SMART_BANNER);

        // Add the AdView to the view hierarchy.
        RelativeLayout layoutAdmob = (RelativeLayout) v.findViewById(R.id.layoutAdmobPlayer);
        // The ad is added at runtime to the container in fragment_player.
        layoutAdmob.addView(adView);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }
    /**
     * The host activity handles these, reached from the record, back and next buttons.
     */
    public interface PlayerFragmentListener {
        public void grabar();
        public void anterior();
        public void siguiente();
    }

}
