/*
 * Landing login screen with buttons for password login, sign-up, and Weibo, Facebook and Twitter
 * login. A social button binds through SocialConnectHelper, fetches the user's profile, and a
 * handle*User method reduces it to five strings: platform, id, name, gender and avatar URL. Those
 * strings start ThirdPartyAuthTask, which goes on to ThirdPartyLoginTask or PrepareRegistTask, and
 * those tasks call back into hideProgress and showError. The single progressDialog field is shared
 * by all of them: showProgress replaces it, and hideProgress and showError hide whatever it
 * currently holds.
 */
package im.civo.client.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

import im.civo.client.ApplicationCivo;
import im.civo.client.R;
import im.civo.client.util.RequestCallback;
import im.civo.client.util.SocialConnectHelper;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;
import twitter4j.User;

/**
 * 
 * 主登陆Fragment
 * 
 *
 */
public class LoginMainFragment extends Fragment{
	
	/**
	 * The log tag is built from ActivityMain's class name, not this class's.
	 */
	static final String TAG = ActivityMain.class.getName();
	/**
	 * 用户登录按钮
	 */
	private Button loginButton;
	
	/**
	 * 注册按钮
	 */
	private Button registButton;
	
	/**
	 * 微博认证登陆按钮
	 */
	private ImageView weiboImage;
	
	/**
	 * Facebook认证登陆按钮
	 */
	private ImageView facebookImage;
	
	/**
	 * Twitter认证登陆按钮
	 */
	private ImageView twitterImage;
	
	/**
	 * 第三方登陆认证加载动画
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Each call builds a new styled, indeterminate dialog and stores it in the shared field; it
	 * can be cancelled with the back key.
	 */
	private void showProgress(String message) {
		progressDialog = new ProgressDialog(getActivity(), R.style.dialog);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
	
	/**
	 * The work is posted to the UI thread so that SDK callbacks and task callbacks can call this
	 * from any thread; the null check covers calls made before any dialog was created.
	 */
	final void hideProgress() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.hide();
				}
			}
		});
	}
	
	/**
	 * Hides any dialog and shows the message as a long toast on the UI thread; the parameter is
	 * final so the Runnable can capture it.
	 */
	final void showError(final String message) {
		  getActivity().runOnUiThread(new Runnable() {

              @Override
              public void run() {
                  if (progressDialog != null) {
                      progressDialog.hide();
                  }
                  
                  Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
                  toast.show();

              }
          });
	}
	
	/**
	 * 处理Facebook user信息
	 * @param user
	 */
	public void handleFacebookUser(GraphUser user) {
		if (user != null) {
			// Gender is matched ignoring case, so "Male" becomes "m" and "FEMALE" becomes "f"; any
			// other value, including null, is passed on unchanged.
			String gender = (String)user.getProperty("gender");
			Log.e("facebook gender", "" + gender);
			if ("male".equalsIgnoreCase(gender)) {
				gender = "m";
			} else if ("female".equalsIgnoreCase(gender)) {
				gender = "f";
			}			

			String loadingText = getResources().getString(R.string.common_loading);
			showProgress(loadingText);
			
			// The argument order (platform, id, name, gender, avatar) is the one
			// ThirdPartyAuthTask reads; Facebook sends an empty avatar URL.
			new ThirdPartyAuthTask(LoginMainFragment.this).execute("facebook", user.getId(), user.getName(), gender, "");

		}
	}
	
	/**
	 * 处理sina weibo user信息
	 * @param object
	 */
	public void handleSinaUser(final JSONObject object) {

		if (object != null) {
			Log.e("loginWithSina thread id", Thread.currentThread().getId()+" end");
			Log.e("loginWithSina userJson", object.toString());
			// The profile callback may run off the main thread, so the work hops to the UI thread
			// before showProgress builds a dialog; if any of the four keys is missing, a
			// JSONException is printed and no task starts.
			getActivity().runOnUiThread(new Runnable(){

				@Override
				public void run() {
					try {
						String userId = object.getString("id");
						String userName = object.getString("screen_name");
						String gender = object.getString("gender");
						String profileImageUrl = object.getString("profile_image_url");
						
						String loadingText = getResources().getString(R.string.common_loading);
						showProgress(loadingText);
						new ThirdPartyAuthTask(LoginMainFragment.this).execute("sinaweibo", userId, userName, gender, profileImageUrl);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			});
		}
	}
	
	/**
	 * 处理Twitter user信息
	 * @param user
	 */
	public void handleTwitterUser(User user) {
		if (user != null) {
			String loadingText = getResources().getString(R.string.common_loading);
			showProgress(loadingText);
			// The Twitter id is numeric and is turned into a string for the task; gender is sent
			// empty.
			new ThirdPartyAuthTask(LoginMainFragment.this).execute("twitter", String.valueOf(user.getId()), user.getName(), "", user.getProfileImageURL());
		}
	}
	
	public LoginMainFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("onCreateView ui thread id", Thread.currentThread().getId()+" end");
		View rootView = inflater.inflate(
				R.layout.fragment_login_main, container, false);
		
		/**
		 * 跳转到密码登陆Fragment
		 */
		loginButton = (Button)rootView.findViewById(R.id.btn_fragment_regist_login);
		loginButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ActivityLogin)getActivity()).showLoginAction();
			}
		});
		
		/**
		 * 跳转到用户注册Fragment
		 */
		registButton = (Button)rootView.findViewById(R.id.btn_fragment_regist_regist);
		registButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registration data on the activity and the static avatar URL are cleared, so a
				// new sign-up never shows values from an earlier attempt.
				ActivityLogin parent = (ActivityLogin)getActivity();
				parent.registEmail = "";
				parent.registCode = "";
				parent.registName = "";
				parent.registPassword = "";
				ApplicationCivo.signUpAvatarUrl = "";
				parent.showRegist();
			}

		});
		
		// Every view creation unbinds all social accounts first, so each attempt starts a fresh
		// bind; the helper is final so the click listeners can capture it.
		final SocialConnectHelper helper = SocialConnectHelper.getInstance();
		helper.unbindAll(getActivity());
		/**
		 * 使用Sina Weibo第三方登陆
		 */
		weiboImage = (ImageView)rootView.findViewById(R.id.img_fragment_regist_wb);
		weiboImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "bind weibo");
		    	// Only a successful bind does anything: it fetches the Weibo profile, and bind
		    	// errors and profile errors are only logged or ignored.
		    	helper.bindWeibo(getActivity(), true,  new RequestCallback() {
					
					@Override
					public void onSuccess() {
						helper.getWeiboMe(new com.weiboapi.sdk.client.net.RequestListener() {
							
							@Override
							public void onError(com.weiboapi.sdk.client.WeiboException error) {
								Log.e("onComplete get me error", ""+error);
							}

							@Override
							public void onComplete(String response) {
								Log.e("onComplete get me success", ""+response);
								try {
									// A response that is not valid JSON is printed and dropped;
									// otherwise handleSinaUser moves the work to the UI thread.
									JSONObject jobj = new JSONObject(response);
									handleSinaUser(jobj);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
						});
					}
					
					@Override
					public void onFinish() {
					}
					
					@Override
					public void onError(Exception ex) {
					}

					@Override
					public void onError(Throwable error) {
					}
				});
			}
		});
		
		/**
		 * 使用Facebook第三方登陆
		 */
		facebookImage = (ImageView)rootView.findViewById(R.id.img_fragment_regist_fb);
		facebookImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike Twitter, no dialog is shown until handleFacebookUser receives a non-null
				// user, and bind errors are ignored.
				helper.bindFacebook(getActivity(), true, new RequestCallback() {
					
					@Override
					public void onSuccess() {
						Log.e("bindFacebook onComplete", "onComplete");
						helper.getFacebookMe(new Request.GraphUserCallback() {
							
							@Override
							public void onCompleted(GraphUser user, Response response) {
								Log.e("getFacebookMe response", response.toString());
								Log.e("getFacebookMe user", "" + user);
								handleFacebookUser(user);
							}
						});
					}
					
					@Override
					public void onFinish() {
					}
					
					@Override
					public void onError(Exception ex) {
					}

					@Override
					public void onError(Throwable error) {
					}
				});
			}
		});
		
		/**
		 * 使用twitter第三方登陆
		 */
		twitterImage = (ImageView)rootView.findViewById(R.id.img_fragment_regist_tw);
		twitterImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "click tw");
				
				String loadingText = getResources().getString(R.string.common_loading);
				// Twitter is the only flow that shows the dialog before binding, so each of its
				// callbacks closes it through hideProgress or showError.
				showProgress(loadingText);
				
		    	helper.bindTwitter(getActivity(), true, "civo-login",  new RequestCallback() {
					
					@Override
					public void onSuccess() {
						Log.e("bindTwitter onComplete", "onComplete");
						
						helper.getTwitterMe(new TwitterAdapter() {
							
							// A failed profile request hides the dialog and shows the generic
							// failure text.
							@Override
							public void onException(TwitterException e,
									TwitterMethod method) {
								String error = getResources().getString(R.string.operation_fail);
								showError(error);
								
							}
							
							@Override
							public void verifiedCredentials(User twitterMe) {
								Log.e("getTwitterMe", twitterMe.toString());
								
								handleTwitterUser(twitterMe);
								hideProgress();
							}
						});
					}
					
					@Override
					public void onFinish() {
						// onFinish hides whatever dialog the field holds at that time.
						hideProgress();
					}
					
					@Override
					public void onError(Exception ex) {
						// Both error overloads show the same failure message and also hide the
						// dialog.
						String error = getResources().getString(R.string.operation_fail);
						showError(error);
						
					}

					@Override
					public void onError(Throwable throwable) {
						String error = getResources().getString(R.string.operation_fail);
						showError(error);
					}
				});
			}
		});
		
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}


}
