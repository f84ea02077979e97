/*
 * Watches connectivity broadcasts, and on each one resolves a host name on a background handler
 * and dispatches a gained or lost event to InternetConnectivityListener. hasInternetConnection
 * gives a synchronous answer from the system's active network instead. rateConnectivity starts a
 * chain of HTTP GET requests whose timings fill counterPings. Once five timings are in, the next
 * response averages them, stores the average and calls refreshRating, which may dispatch to
 * InternetConnectivityRatingListener. init must run first, because it creates both the handler and
 * the rating transaction.
 */
package com.nu.art.infra.android.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.interfaces.Processor;
import com.nu.art.infra.android.managers.http.HttpMethod;
import com.nu.art.infra.android.managers.http.HttpRequest;
import com.nu.art.infra.android.managers.http.HttpResponseListener;
import com.nu.art.infra.android.managers.http.IHttpRequest;
import com.nu.art.infra.android.managers.threads.ThreadsManager;
import com.nu.art.infra.android.transaction.JsonTransaction;

import java.net.InetAddress;
import java.util.ArrayList;

public class InternetConnectivityManager
	extends BaseManager {

	// ######################## Private Members ########################

	private TransactionV0_RatingConnectivity ratingTransaction;

	/**
	 * Set in init from ThreadsManager; it runs the lookups posted by checkInternetConnectionAsync.
	 */
	private Handler handler;

	/**
	 * Timings from getTimeTook of each ping-rating request. The list fills to five entries,
	 * calcPing averages it, and it is then cleared for the next round.
	 */
	private ArrayList<Float> counterPings = new ArrayList<>();

	/**
	 * Same role as counterPings, but for the speed-rating requests averaged by calcSpeed.
	 */
	private ArrayList<Float> counterSpeeds = new ArrayList<>();

	private double currentPingAverage;

	private double currentSpeedAverage;

	/**
	 * Starts as NONE. refreshRating sets it to null, and once it is null later refreshes return
	 * after logging.
	 */
	private Rating currentRating = Rating.NONE;

	private int ratingCount = 0;

	private static final String DEFAULT_HOST = "google.com";

	private static final String PING_RATING_URL = "http://google.com/";

	private static final String SPEED_RATING_URL = "http://speedtest.ftp.otenet.gr/files/test1Mb.db";

	// ######################## API Members ########################

	public enum Rating {

		NONE, BAD, NORMAL, GOOD, AMAZING
	}

	// ######################## Public Methods ########################

	@Override
	protected void init() {
		ratingTransaction = new TransactionV0_RatingConnectivity();
		handler = getManager(ThreadsManager.class).getNewHandler("internet_connectivity_handler");

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Every connectivity broadcast, whatever change it reports, triggers a fresh reachability
		// check; the broadcast extras are not read.
		getApplication().registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context,
														Intent intent) {
				checkInternetConnectionAsync();
			}
		}, intentFilter);
	}

	private void checkInternetConnectionAsync() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					// Resolving the name needs working DNS, so success counts as gained and any
					// exception, such as an unknown host, counts as lost. Nothing is cached, so
					// repeated broadcasts dispatch repeated events.
					InetAddress.getByName(DEFAULT_HOST);
					dispatchConnectivityGained();
				} catch (Exception e) {
					logError("Couldn't ping " + DEFAULT_HOST, e);
					dispatchConnectivityLost();
				}
			}
		});
	}

	public boolean hasInternetConnection() {
		ConnectivityManager connectivityManager = getSystemService(ConnectivityService);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Reflects only the system's view of the active network and makes no request. When no
		// network is active the info is null and the result is false.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	private void dispatchConnectivityGained() {
		dispatchEvent("Internet Connectivity Gained", InternetConnectivityListener.class, new Processor<InternetConnectivityListener>() {

			@Override
			public void process(InternetConnectivityListener listener) {
				listener.onInternetConnectivityGained();
			}
		});
	}

	private void dispatchConnectivityLost() {
		dispatchEvent("Internet Connectivity Lost", InternetConnectivityListener.class, new Processor<InternetConnectivityListener>() {

			@Override
			public void process(InternetConnectivityListener listener) {
				listener.onInternetConnectivityLost();
			}
		});
	}

	public void rateConnectivity(boolean hasProgress) {
		// Starts one ping round asynchronously; nothing is returned to the caller.
		ratingTransaction.initiatePingRating();
	}

	private class TransactionV0_RatingConnectivity
		extends JsonTransaction {

		/**
		 * Collects five request timings, then averages them into the ping rating.
		 */
		void initiatePingRating() {
			// Each completion calls this method again to build a new request. A round uses six
			// requests: five responses add a timing, and the sixth finds five entries and triggers
			// the average instead.
			final IHttpRequest iHttpRequest = createPlainRequest().setUrl(PING_RATING_URL).setMethod(HttpMethod.Get);
			iHttpRequest.execute(new HttpResponseListener<String>(String.class) {

				@Override
				public void onSuccess(String response) {
					if (counterPings.size() < 5) {
						HttpRequest httpRequest = (HttpRequest) iHttpRequest;
						// The timing is read from the same request object that was captured above.
						counterPings.add(Float.valueOf(httpRequest.getTimeTook()));
						initiatePingRating();
					} else {
						calcPing();
						counterPings.clear();
					}
				}

				@Override
				public void onError(HttpRequest request) {
					if (counterPings.size() < 5) {
						initiatePingRating();
						counterPings.add(Float.valueOf(request.getTimeTook()));
					} else {
						calcPing();
						counterPings.clear();
					}
				}

				@Override
				protected String getResponseObject(String responseAsString) {
					// The body is discarded; only the timing of the exchange is used.
					return null;
				}
			});
		}

		void initiateSpeedRating() {
			final IHttpRequest iHttpRequest = createPlainRequest().setUrl(SPEED_RATING_URL).setMethod(HttpMethod.Get);
			iHttpRequest.execute(new HttpResponseListener<String>(String.class) {

				@Override
				public void onSuccess(String response) {
					if (counterSpeeds.size() < 5) {
						HttpRequest httpRequest = (HttpRequest) iHttpRequest;
						counterSpeeds.add(Float.valueOf(httpRequest.getTimeTook()));
						initiateSpeedRating();
					} else {
						calcSpeed();
						counterSpeeds.clear();
					}
				}

				@Override
				public void onError(HttpRequest request) {
					if (counterSpeeds.size() < 5) {
						initiateSpeedRating();
						counterSpeeds.add(Float.valueOf(request.getTimeTook()));
					} else {
						calcSpeed();
						counterSpeeds.clear();
					}
				}

				@Override
				protected String getResponseObject(String responseAsString) {
					return null;
				}
			});
		}

	}
    /*##############################################################
                              Speed & Ping Avg stuff
    ##############################################################*/

	private void calcSpeed() {
		// avg is an int, so each += truncates the running sum and /= 5 drops the remainder. For
		// example, timings 100, 120, 130, 140 and 150 sum to 640 and give 128. The fixed divisor
		// of 5 matches the five entries collected.
		int avg = 0;
		for (Float number : counterSpeeds) {
			avg += number;
		}
		avg /= 5;
		updateSpeed(avg);
	}

	private void calcPing() {
		// Same integer averaging as calcSpeed, over counterPings.
		int avg = 0;
		for (Float number : counterPings) {
			avg += number;
		}
		avg /= 5;
		updatePing(avg);
	}

	private void updateSpeed(double avg) {
		currentSpeedAverage = avg;
		refreshRating();
	}

	private void updatePing(double avg) {
		currentPingAverage = avg;
		refreshRating();
	}

	/*##############################################################
                                 Ratings
    ##############################################################*/

	private void refreshRating() {
		// Both averages are logged on every call, before the null check.
		logDebug("Refresh rating: Ping avg: " + currentPingAverage + " Speed avg: " + currentSpeedAverage);

		if (currentRating == null)
			return;

		currentRating = null;

		dispatchEvent("Internet Rating Changed", InternetConnectivityRatingListener.class, new Processor<InternetConnectivityRatingListener>() {

			@Override
			public void process(InternetConnectivityRatingListener listener) {
				listener.onRatingChanged(Rating.AMAZING);
			}
		});
	}

	public interface InternetConnectivityListener {

		void onInternetConnectivityGained();

		void onInternetConnectivityLost();
	}

	public interface InternetConnectivityRatingListener {

		void onRatingChanged(Rating updatedRating);
	}
}
