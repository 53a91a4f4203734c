/*
 * Wraps the ad SDK for an activity: a footer banner, a shared interstitial shown on back presses
 * or before starting another screen, and rewarded videos that add a coin or reveal a quiz answer.
 * A stored purchase flag read in the constructor turns off SDK initialization, the banner and
 * interstitials. The interstitial and its request are static, so one loaded ad serves every
 * instance; callbacks clear it when it is shown and load a replacement when it is dismissed.
 * Callers first attach callbacks with back_click or cancel_add_x, check popupi_gatshem, then call
 * show_popup.
 */
package com.melnolin.mesogjuhet;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.card.MaterialCardView;

public class ReklamatPopupat extends Activity {
	public boolean isReady;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	/**
	 * Static, so it is shared by every instance and every activity using this class, and an ad
	 * loaded by one screen can be shown by another.
	 */
	static InterstitialAd mInterstitialAd;
	static AdRequest adRequest;
	private RewardedAd mRewardedVideoAd;
	Activity activity;
    /**
     * Set true when a rewarded ad loads in answer_loadRewardedVideoAd and cleared once the answer
     * is revealed, so one load reveals the answer at most once.
     */
    Boolean moneyRewarded = false;
	
	SharedPreferences adsShared;

	private LinearLayout adContainerView;
	public AdView mAdView;
	private boolean removeAds;

    public ReklamatPopupat(Activity passedActivity){
        activity = passedActivity;

        // Ads are off when the stored "reklamat" value matches either purchase string, ignoring
        // case. With no stored value the "null" default matches neither, so ads stay on.
        adsShared = passedActivity.getSharedPreferences("REMOVE_ADS", MODE_PRIVATE);
        removeAds = adsShared.getString("reklamat", "null").equalsIgnoreCase("appi_pa_reklama")
                || adsShared.getString("reklamat", "null").equalsIgnoreCase("appi_pa_reklama_dhe_monedha");


        if (!removeAds) {
            MobileAds.initialize(passedActivity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });


            adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(passedActivity,passedActivity.getString(R.string.popupat), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    mInterstitialAd = null;
                }
            });
        }
    }

    /**
     * Writes 2 through the editor that isReadyToShow creates, so it must only be called after
     * isReadyToShow; the next isReadyToShow then returns true.
     */
    public void resetCounter()
    {
        editor.putInt("ads_int",2);
        editor.apply();
    }

	
	// Every third call returns true and restarts the counter
	public boolean isReadyToShow(){
		editor = (activity.getSharedPreferences("Adsatpopup",
				activity.MODE_PRIVATE)).edit();
		prefs = activity.getSharedPreferences("Adsatpopup", activity.MODE_PRIVATE);

		// The stored counter steps 0, 1, 2, then back to 0: with 0 or 1 it is increased and false
		// is returned, and with 2 it is reset and true is returned.
		int window_your_time = prefs.getInt("ads_int", 0);

		if (window_your_time == 2) {
			try {
				editor.putInt("ads_int", 0);
				editor.apply();

			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			return true;
		} else {
			++window_your_time;
			try {
				editor.putInt("ads_int", window_your_time);
				editor.apply();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			return false;
		}

	}
	public void loadBanner() {
		if (!removeAds) {
            // Needs a view with id adView in the activity's current layout, so it is called after
            // setContentView.
            adContainerView = activity.findViewById(R.id.adView);
            mAdView = new AdView(activity);
            mAdView.setAdUnitId(activity.getString(R.string.banner_home_footer));
            adContainerView.addView(mAdView);

            AdRequest adRequest = new AdRequest.Builder().build();

            AdSize adSize = getAdSize();
            mAdView.setAdSize(adSize);
            mAdView.loadAd(adRequest);
        }
	}

	public AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Converts pixels to a density-independent width; for example, 1080 px at density 2.75
		// gives 392 dp after truncation.
		int adWidth = (int) (widthPixels / density);

		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
	}


	/**
	 * This only attaches the callbacks; the intent starts when the ad is dismissed or fails to show,
	 * and only if an ad is shown later through show_popup.
	 */
	public void cancel_add_x(final Intent intent) {
		if (!removeAds) {
            if (mInterstitialAd != null) {
                // This replaces any callback set earlier by back_click, since the ad holds only
                // one. Whichever method attached its callback last decides what happens after the
                // ad.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        activity.startActivity(intent);
                        adRequest = new AdRequest.Builder().build();
                        InterstitialAd.load(activity, activity.getString(R.string.popupat), adRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                mInterstitialAd = interstitialAd;
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                mInterstitialAd = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        activity.startActivity(intent);
                    }

                    // Clearing the ad once it is shown makes popupi_gatshem report false until the
                    // reload after dismissal succeeds.
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        mInterstitialAd = null;
                    }
                });
            }
        }
	}



	/**
	 * The parameter activity shadows the field: finish applies to the passed activity, while the
	 * reload uses the field through ReklamatPopupat.this.activity.
	 */
	public void back_click(final Activity activity) {
		if (!removeAds) {
            if (mInterstitialAd != null) {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        activity.finish();
                        adRequest = new AdRequest.Builder().build();
                        InterstitialAd.load(ReklamatPopupat.this.activity, ReklamatPopupat.this.activity.getString(R.string.popupat), adRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                mInterstitialAd = interstitialAd;
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                mInterstitialAd = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        activity.finish();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        mInterstitialAd = null;
                    }
                });
            }
        }
	}

	public boolean popupi_gatshem() {
		if (!removeAds && mInterstitialAd != null) {
			return true;
		} else {

			return false;
		}
	}

	/**
	 * Precondition: popupi_gatshem has returned true, as AlfabetiActivity.onBackPressed checks
	 * before calling this.
	 */
	public void show_popup() {

			mInterstitialAd.show(activity);

	}

	// VIDEO REWARDED ADD
	public void revarded_video_set(ImageView rewarded_video_image) {
		if (mRewardedVideoAd == null) {
			rewarded_video_image.setImageResource(R.drawable.video_rewarded_hiri);
		} 

	}


	/**
	 * Does nothing unless createVideoAd has already loaded an ad. Each earned reward adds 1 to the
	 * "money" integer in the given preferences, so 4 becomes 5. Because apply updates the
	 * in-memory values at once, the text views read back 5 straight away.
	 */
	public void setVideo_add(Activity activity, final SharedPreferences.Editor my_money_shared_edit, final SharedPreferences my_money_shared,
									 final TextView moneyDialog, final ImageView rewarded_video_image, final TextView extra_text) {

		if (mRewardedVideoAd != null) {
			mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() {
					// The shown ad is used up whether or not the reward was earned, so it is
					// cleared and the next one loaded.
					mRewardedVideoAd = null;
					createVideoAd(rewarded_video_image);
				}
			});
			mRewardedVideoAd.show(activity, new OnUserEarnedRewardListener() {
				@Override
				public void onUserEarnedReward(RewardItem rewardItem) {
					my_money_shared_edit.putInt("money", my_money_shared.getInt("money", 0) + 1).apply();
					moneyDialog.setText("" + my_money_shared.getInt("money", 0));
					if (extra_text != null) {
						extra_text.setText(""+my_money_shared.getInt("money", 0));
					}
					rewarded_video_image.setImageResource(R.drawable.video_rewarded_hiri);
				}
			});
		}
	}

	/**
	 * Loads the next rewarded ad into mRewardedVideoAd and switches the image to its ready state.
	 * On failure the field is cleared and the image is left as it is.
	 */
	public void createVideoAd(final ImageView rewarded_video_image) {
		AdRequest adRequest = new AdRequest.Builder().build();

		RewardedAd.load(this.activity, activity.getApplicationContext().getString(R.string.rewarded_video),
				adRequest, new RewardedAdLoadCallback(){
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						mRewardedVideoAd = null;
					}

					@Override
					public void onAdLoaded(RewardedAd rewardedAd) {
						mRewardedVideoAd = rewardedAd;
						rewarded_video_image.setImageResource(R.drawable.video_rewarded);

					}
				});
	}

	/**
	 * This method attaches the watch button's click listener only after a load succeeds. Earning
	 * the reward shows the answer text, hides the yes/no buttons and the video container, and
	 * shows the answer views.
	 */
	public void answer_loadRewardedVideoAd (final ImageView rewardedVideo, final MaterialCardView watchVideo, final TextView answerText, final String answer,
										   final LinearLayout yesNoButtonsLinear, final LinearLayout showAnswerLinear, final RelativeLayout videoContainer,
										   final TextView correctAnswerString) {

		adRequest = new AdRequest.Builder().build();

		RewardedAd.load(activity, activity.getString(R.string.rewarded_video),
				adRequest, new RewardedAdLoadCallback(){
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						mRewardedVideoAd = null;
						moneyRewarded = false;
					}

					@Override
					public void onAdLoaded(RewardedAd rewardedAd) {
						mRewardedVideoAd = rewardedAd;
						moneyRewarded = true;
						rewardedVideo.setImageResource(R.drawable.video_rewarded);
						watchVideo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Reveal the answer once the reward is earned

									if (mRewardedVideoAd != null) {
										mRewardedVideoAd.show(activity, new OnUserEarnedRewardListener() {
											@Override
											public void onUserEarnedReward(RewardItem rewardItem) {
												// moneyRewarded keeps the answer from being revealed
												// twice; only a new successful load sets it again.
												if (moneyRewarded) {

													answerText.setText(answer);
                                                    moneyRewarded = false;
													yesNoButtonsLinear.setVisibility(View.GONE);
													showAnswerLinear.setVisibility(View.VISIBLE);
													videoContainer.setVisibility(View.GONE);
													correctAnswerString.setVisibility(View.VISIBLE);
												}
											}
										});

									}
							}
						});

					}
				});

	}

}
