/*
 * Hosts five tabs in a ViewPager, binds to RadioService and keeps the service in a static field
 * for the player commands it forwards. Service broadcasts reach the player tab through a receiver
 * that is registered between onResume and onPause. A phone-state listener and that receiver share
 * wasPlayingBeforePhoneCall to restart the station after a call. onCreate binds first; the
 * connection callback arrives later and hands the current station to the player tab that addTabs
 * built. An interstitial ad is loaded at start and shown eight seconds after it loads.
 */
package com.jalretor.en.linea.de.peru;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jalretor.en.linea.de.peru.adapter.ViewPagerAdapter;
import com.jalretor.en.linea.de.peru.fragments.ChatFragment;
import com.jalretor.en.linea.de.peru.fragments.FavoriteFragment;
import com.jalretor.en.linea.de.peru.fragments.ListFragment;
import com.jalretor.en.linea.de.peru.fragments.PlayerFragment;
import com.jalretor.en.linea.de.peru.fragments.RecordsFragment;
import com.jalretor.en.linea.de.peru.models.FavoritoDao;
import com.jalretor.en.linea.de.peru.models.RadioEntity;
import com.jalretor.en.linea.de.peru.service.RadioService;
import com.jalretor.en.linea.de.peru.utils.ListaRadio;

public class MainActivity extends AppCompatActivity implements PlayerFragment.PlayerFragmentListener {

	private String LOG = "MainActivity";
	private ViewPagerAdapter adapter;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private Intent bindIntent;
	private TelephonyManager telephonyManager;
	/**
	 * Set when a call rings or is answered while playing. The first of call-idle, onResume or a
	 * broadcast received while no call is active replays the station and clears it.
	 */
	private boolean wasPlayingBeforePhoneCall;
	private InterstitialAd mInterstitialAd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOG, "onCreate()");
		setContentView(R.layout.activity_main);

		try {
			bindIntent = new Intent(getApplicationContext(), RadioService.class);
			// BIND_AUTO_CREATE creates the service if it is not running. An exception here is only
			// printed, so the tabs are still built.
			bindService(bindIntent, radioConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		crearIntersitial();
		addTabs();
		ini();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout and tabs are rebuilt for portrait and landscape, which makes new fragment
		// instances; the old ones are removed first, or the pager would find them by tag and show
		// none of the new.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// commitNow runs the removal at once, so the old fragments are gone before addTabs
			// adds the new ones.
			for (Fragment fragment : getSupportFragmentManager().getFragments()) transaction.remove(fragment);
			transaction.commitNow();
			setContentView(R.layout.activity_main);
			addTabs();
			// The new player tab gets the station that onServiceConnected gave the old one.
			if (radioService != null) ((PlayerFragment) adapter.getFrag(1)).setData(radioService.radioActual, radioService);
			ini();
		}
	}

	private void ini() {
		// Starting the service as well as binding it keeps it alive after unbindService, until
		// stopSelf is called.
		startService(new Intent(this, RadioService.class));
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	private void addTabs() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		// The order of addFrag calls fixes the indexes the rest of this class passes to getFrag: 0
		// list, 1 player, 2 favorites, 3 records, 4 chat.
		adapter = new ViewPagerAdapter(getSupportFragmentManager(), tabLayout);
		adapter.addFrag(new ListFragment(), R.drawable.listaradios);
		adapter.addFrag(new PlayerFragment(), R.drawable.playradio);
		adapter.addFrag(new FavoriteFragment(), R.drawable.favoritosmenu);
		adapter.addFrag(new RecordsFragment(), R.drawable.rec);
		adapter.addFrag(new ChatFragment(), R.drawable.chatcito);
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		// Icons are set after setupWithViewPager, because that call rebuilds the tabs from the
		// adapter.
		adapter.setIcons();
		viewPager.setCurrentItem(1);
	}

	@Override
	protected void onResume() {
		Log.i(LOG, "onResume()");
		super.onResume();
		if (radioUpdateReceiver == null) radioUpdateReceiver = new RadioUpdateReceiver();
		// The same receiver object gets one filter per action, 17 in all, and the single
		// unregisterReceiver in onPause removes all of them.
		registerReceiver(radioUpdateReceiver, new IntentFilter("CREATED"));
		registerReceiver(radioUpdateReceiver, new IntentFilter("DESTROYED"));
		registerReceiver(radioUpdateReceiver, new IntentFilter("STARTED"));
		registerReceiver(radioUpdateReceiver, new IntentFilter("CONNECTING"));
		registerReceiver(radioUpdateReceiver, new IntentFilter("START_PREPARING"));
		registerReceiver(radioUpdateReceiver, new IntentFilter("PREPARED"));
		registerReceiver(radioUpdateReceiver, new IntentFilter("PLAYING"));
		registerReceiver(radioUpdateReceiver, new IntentFilter("PAUSED"));
		registerReceiver(radioUpdateReceiver, new IntentFilter("STOPPED"));
		registerReceiver(radioUpdateReceiver, new IntentFilter("COMPLETED"));
		registerReceiver(radioUpdateReceiver, new IntentFilter("ERROR"));
		registerReceiver(radioUpdateReceiver, new IntentFilter("BUFFERING_START"));
		registerReceiver(radioUpdateReceiver, new IntentFilter("BUFFERING_END"));
		registerReceiver(radioUpdateReceiver, new IntentFilter("METADATA_UPDATED"));
		registerReceiver(radioUpdateReceiver, new IntentFilter("ALBUM_UPDATED"));
		registerReceiver(radioUpdateReceiver, new IntentFilter("RECORDING_START"));
		registerReceiver(radioUpdateReceiver, new IntentFilter("RECORDING_STOP"));
		// Covers a call that ended while the activity was paused and the receiver was
		// unregistered.
		if (wasPlayingBeforePhoneCall) {
			radioService.reproducir(radioService.radioActual);
			wasPlayingBeforePhoneCall = false;
		}
	}

	@Override
	protected void onPause() {
		Log.i(LOG, "onPause()");
		super.onPause();
		if (radioUpdateReceiver != null) unregisterReceiver(radioUpdateReceiver);
	}

	@Override
	public void siguiente() {
		radioService.reproducirSiguiente();
	}

	@Override
	public void anterior() {
		radioService.reproducirAnterior();
	}

	@Override
	public void grabar() {
		radioService.grabar();
	}

	public void reproducir(RadioEntity rd) {
		radioService.reproducir(rd);
		viewPager.setCurrentItem(1);
	}

	public void reproducirGrabado(RadioEntity rd) {
		viewPager.setCurrentItem(1);
		radioService.reproducirGrabado(rd);
	}

	@Override
	protected void onDestroy() {
		Log.i(LOG, "onDestroy()");

		super.onDestroy();
		// The service is stopped only when nothing is playing, so audio keeps going after the
		// activity is destroyed; the binding always ends with the activity.
		if (radioService != null && !radioService.fusedIsPlaying()) {
			radioService.stopSelf();
			radioService.stopService(bindIntent);
		}
		unbindService(radioConnection);
		// Stops call-state updates, so the listener no longer reaches this activity's fields once
		// it is destroyed.
		if (telephonyManager != null) telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Works depth-first: it clears the background drawable's callback on each view, clears the
	 * callbacks of the children, and then removes them from each ViewGroup. Any exception is
	 * printed and ends the walk.
	 */
	private void unbindDrawables(View view) {
		try {
			if (view.getBackground() != null) view.getBackground().setCallback(null);
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				((ViewGroup) view).removeAllViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Manejo de llamadas telefonicas! **/
	PhoneStateListener phoneStateListener = new PhoneStateListener() {

		// Example: a station plays and a call rings, so the flag becomes true and reproducir is
		// called. When the call is answered, the flag stays true through the OR because isPlaying
		// is false. On hang-up the state is idle, so reproducir runs again and the flag is
		// cleared.
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING && radioService != null) {
				wasPlayingBeforePhoneCall = radioService.isPlaying();
				if (radioService.isPlaying()) radioService.reproducir(radioService.radioActual);
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				if (wasPlayingBeforePhoneCall && radioService != null) radioService.reproducir(radioService.radioActual);
				wasPlayingBeforePhoneCall = false;
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK && radioService != null) {
				// Kept from ringing, when the station was already paused by the time it is answered.
				wasPlayingBeforePhoneCall |= radioService.isPlaying();
				if (radioService.isPlaying()) radioService.reproducir(radioService.radioActual);
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	/** Conexion con el servicio de audio! **/
	public static RadioService radioService;
	private final ServiceConnection radioConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder iBinder) {
			Log.i(LOG, "onServiceConnected radioService vinculado a MainActivity");
			// The cast to RadioBinder works only for a binder returned by RadioService in this
			// process. The last step of this method gives the player tab the current station and
			// the service.
			radioService = ((RadioService.RadioBinder) iBinder).getService();
			Log.i(LOG,
			      "onServiceConnected radioService vinculado aa MainActivity radioService "
			              + (radioService == null ? "null" : "existe"));
			Log.i(LOG, "onServiceConnected radioService recordHelper "
			        + (radioService.recordHelper == null ? "null" : "existe"));
			Log.i(LOG,
			      "onServiceConnected radioService recordHelper recordRunFlag "
			              + radioService.recordHelper.recordRunFlag);
			((PlayerFragment) adapter.getFrag(1)).setData(radioService.radioActual, radioService);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Android calls this only when the service connection is lost, not on unbindService.
			radioService = null;
		}
	};

	private RadioUpdateReceiver radioUpdateReceiver;

	/**
	 * Every broadcast goes to the player tab with its action name. RECORDING_STOP also rebuilds
	 * the records tab list.
	 */
	private class RadioUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			((PlayerFragment) adapter.getFrag(1)).serviceCommunication(intent.getAction(), radioService);
			if ("RECORDING_STOP".equals(intent.getAction())) ((RecordsFragment) adapter.getFrag(3)).crearLista();
			// Not while a call goes on: the broadcast of the call's own pause would resume it.
			if (wasPlayingBeforePhoneCall && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
				radioService.reproducir(radioService.radioActual);
				wasPlayingBeforePhoneCall = false;
			}
		}
	}

	/**
	 * Runs the update in this order: FavoritoDao processes the id, ListaRadio updates its
	 * favorites, then the list, player and favorites tabs at indexes 0 to 2 refresh.
	 */
	public void actualizarFavoritos(int id) {
		FavoritoDao.getInstance(getApplicationContext()).procesar(id);
		ListaRadio.instance(getApplicationContext()).actualizarFavoritos(getApplicationContext());
		((ListFragment) adapter.getFrag(0)).actualizarFavoritos();
		((PlayerFragment) adapter.getFrag(1)).actualizarFavoritos();
		((FavoriteFragment) adapter.getFrag(2)).actualizarFavoritos();
	}

	/**
	 * The ad unit id comes from a string resource. The listener is attached after loadAd, so the
	 * ad is shown only when onAdLoaded fires after that point.
	 */
	private void crearIntersitial() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.id_admob_intersitial));
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdLoaded() {
				// The Handler is created on the main thread, so show() runs there 8000 ms after
				// the ad loads.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mInterstitialAd.show();
					}
				}, 8000);
			}
		});
	}
}
