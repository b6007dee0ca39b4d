/*
 * Shows a confirmation dialog for sharing a saved level and, if the player agrees, uploads the
 * level and offers the returned code by mail. Through the KKDialogProtocol methods,
 * getBackgroundForDialog and getDialog build each dialog's content by its tag. getDialog also
 * keeps the spinner and the Yes and No buttons in fields that spinOn, spinOff and closeMainDialog
 * use. The Yes button starts sendFile on a worker thread; it bundles the level files into one
 * plist and posts it with sendFileToServer. Back on the UI thread, an "OK" reply opens a mail
 * composer, and any other outcome stacks an error dialog on top of the share dialog.
 */
package com.ixrelin.kiko.objects;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.ixrelin.kiko.R;
import com.ixrelin.kiko.activities.MainActivity;
import com.ixrelin.kiko.editor.KKToolbar;
import com.ixrelin.kiko.interfaces.KKButtonProtocol;
import com.ixrelin.kiko.interfaces.KKDialogProtocol;
import com.ixrelin.kiko.settings.ZOrders;
import com.ixrelin.kiko.tools.DisplayManager;
import com.ixrelin.kiko.tools.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.utils.Base64;

public class KKShareLevel  extends CCNode implements KKButtonProtocol, KKDialogProtocol {


	/**
	 * Read once when the class loads, so MainActivity.res must already be set by then.
	 */
	private static Resources res = MainActivity.res;
	/**
	 * The level file name without its six-character extension; the .plist, .bestmove and image
	 * files are all found from it.
	 */
	private String theBasename;
	private KKDialog theDialog;
	private CCSprite spinnerSprite;
	private KKButton yesButton, noButton;
	
	/**
	 * Tags for the Yes and No buttons; touchUpInside tells the buttons apart by these.
	 */
	private final int kkTagDialogShareButtonYes = 1, kkTagDialogShareButtonNo = 2;
	/**
	 * Dialog tags pick the layout in getDialog and let touchUpInside find open dialogs with
	 * getChildByTag.
	 */
	private final int kkTagDialogShare = 1001;
	private final int kkTagDialogShareError = 1002, kkTagDialogShareErrorButtonClose = 1003;
	
	public KKShareLevel() {

	}

	
	public void initWithFilename(String aFilename) {
		
		// Drops the last six characters, so "level1.plist" becomes "level1"; a name shorter than
		// six characters throws.
		theBasename = aFilename.substring(0, aFilename.length() - 6);
		
		KKDialog aDialog = new KKDialog();
		aDialog.init(this, kkTagDialogShare, ZOrders.KK_TOUCHPRIO_DIALOG_SHARE);
	
		setContentSize(aDialog.getContentSize());
		
		aDialog.setAnchorPoint(0, 0);
		aDialog.setPosition(0, 0);
		// Z order 10000 keeps the share dialog below the error dialog, which is added at 10001.
		addChild(aDialog, 10000);
		aDialog.show();
		theDialog = aDialog;
		
	}
	

	public CCNode getBackgroundForDialog(KKDialog aDialog) {
		CCNode aNode = CCNode.node();
		
		CGSize aSize = CCDirector.sharedDirector().winSize();
		
		aNode.setAnchorPoint(CGPoint.ccp(0, 0));	
		aNode.setPosition(CGPoint.ccp(0, 0));	
		aNode.setContentSize(aSize);
		
		CCSprite aSprite;
		// Sized to the whole window and scaled by 1.5 from its bottom-left corner.
		aSprite = CCSprite.sprite(res.getString(R.string.global_dialog_background));
		aSprite.setContentSize(aNode.getContentSize());
		aSprite.setAnchorPoint(CGPoint.ccp(0, 0));
		aSprite.setPosition(CGPoint.ccp(0, 0));
		aSprite.setScale(1.5f);
		aNode.addChild(aSprite);
		
		return aNode;
	}
	

	public CCNode getDialog(KKDialog aDialog) {
		// A plain node sized to the popup background and centred in the window; its children are
		// laid out in its own coordinates from the bottom-left.
		CCNode aNode = CCSprite.node();
		
		CGSize aSize = CCDirector.sharedDirector().winSize();
		
		CCSprite aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.popup_background) + DisplayManager.resPostf);
		aNode.setContentSize(aSprite.getContentSize());
		aNode.setAnchorPoint(0.5f, 0.5f);
		aNode.setPosition(aSize.width / 2, aSize.height / 2);
		
		aSprite.setAnchorPoint(0.0f, 0.0f);
		aSprite.setPosition(0, 0);
		aNode.addChild(aSprite);

		if (aDialog.getTag() == kkTagDialogShare) {
			
			aSize = CCDirector.sharedDirector().winSize();
			aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.pg_share_challenge_title) + DisplayManager.resPostf);
			aSprite.setAnchorPoint(0.0f, 1.0f);
			// Layout coordinates are base values multiplied by DisplayManager.factor, so the popup
			// keeps its shape across screen scales.
			aSprite.setPosition(6  * DisplayManager.factor, 223  * DisplayManager.factor);
			aNode.addChild(aSprite);
			
			aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.pg_share_loading) + DisplayManager.resPostf);
			aSprite.setAnchorPoint(0.5f, 0.5f);
			aSprite.setPosition(155  * DisplayManager.factor, 167  * DisplayManager.factor);
			aNode.addChild(aSprite);
			spinnerSprite = aSprite;
			
			aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.pg_share_level_text) + DisplayManager.resPostf);
			aSprite.setAnchorPoint(0.0f, 1.0f);
			aSprite.setPosition(50  * DisplayManager.factor, 144  * DisplayManager.factor);
			aNode.addChild(aSprite);
			
			KKButton aButton = new KKButton();
			aButton.init(DisplayManager.resPref + res.getString(R.string.global_button_yes) + DisplayManager.resPostf, DisplayManager.resPref + res.getString(R.string.global_button_yes_rollover) + DisplayManager.resPostf, this, -1001);
			aButton.setTag(kkTagDialogShareButtonYes);
			aButton.setAnchorPoint(0, 1);
			aButton.setPosition(171  * DisplayManager.factor, 95  * DisplayManager.factor);
			yesButton = aButton;
			aNode.addChild(aButton);
			
			aButton = new KKButton();
			aButton.init(DisplayManager.resPref + res.getString(R.string.global_button_no) + DisplayManager.resPostf, DisplayManager.resPref + res.getString(R.string.global_button_no_rollover) + DisplayManager.resPostf, this, -1001);
			aButton.setTag(kkTagDialogShareButtonNo);
			aButton.setAnchorPoint(0, 1);
			aButton.setPosition(37  * DisplayManager.factor, 95  * DisplayManager.factor);
			noButton = aButton;
			aNode.addChild(aButton);
			
			// Starts with the spinner hidden and both buttons shown; this needs spinnerSprite and
			// the button fields set just above.
			spinOff();
		} else if (aDialog.getTag() == kkTagDialogShareError) {
			
			aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.popup_error_kiko) + DisplayManager.resPostf);
			aSprite.setAnchorPoint(0.0f, 1.0f);
			aSprite.setPosition(118  * DisplayManager.factor, 205  * DisplayManager.factor);
			aNode.addChild(aSprite);
			
			aSprite = CCSprite.sprite(DisplayManager.resPref + res.getString(R.string.pg_share_internet_error_text) + DisplayManager.resPostf);
			aSprite.setAnchorPoint(0.0f, 1.0f);
			aSprite.setPosition(53  * DisplayManager.factor, 74  * DisplayManager.factor);
			aNode.addChild(aSprite);
			
			KKButton aButton = new KKButton();
			aButton.init(DisplayManager.resPref + res.getString(R.string.popup_button_close) + DisplayManager.resPostf, this, -1101);
			aButton.setTag(kkTagDialogShareErrorButtonClose);
			aButton.setAnchorPoint(1.0f, 1.0f);
			aButton.setPosition(308  * DisplayManager.factor, 236  * DisplayManager.factor);
			aNode.addChild(aButton);
		}
		return aNode;
	}

	public void closeMainDialog() {
		// Once these fields are cleared, spinOn and spinOff must not be called, because both use
		// the share dialog's sprites.
		spinnerSprite = null;
		yesButton = null;
		noButton = null;
		theDialog.closeDialog();
		theDialog = null;	
	}
	

	// Bundles the level plist with its best move and preview images, then uploads it. It blocks, so
	// the Yes button runs it on a thread of its own; the answer is shown on the main thread.
	public void sendFile () {
		String response = null;
		try {			
			// Starts from the level's plist text, read in the charset named by utf8_charset_name;
			// the extra entries are inserted into it as text, not parsed.
			StringBuilder plistFileBuilder = new StringBuilder(Tools.readFile(MainActivity.mainActivityContext.getFileStreamPath(theBasename + ".plist"), res.getString(R.string.utf8_charset_name)));
			
			File file = MainActivity.mainActivityContext.getFileStreamPath(theBasename + ".bestmove");
			if (file.exists()) {
				String bestFile = Tools.readFile(file, res.getString(R.string.ascii_charset_name));
				// Each insertion goes just before the last </dict>, which puts the new key into
				// the root dictionary, so the entries follow in the order bestmove, png, @2x, @i2.
				plistFileBuilder.insert(plistFileBuilder.lastIndexOf("</dict>"), "\n\t<key>" + res.getString(R.string.bestmove_key) + "</key>\n\t<data>" + bestFile + "</data>\n");
			}
			
			file = MainActivity.mainActivityContext.getFileStreamPath(theBasename + ".png");
			if (file.exists()) {
				FileInputStream fin = new FileInputStream(file);
				// Reads the whole image into one buffer sized by the file length, then
				// Base64-encodes it for a <data> element.
				byte fileContent[] = new byte[(int)file.length()];
				fin.read(fileContent);
				fin.close();
				String pngFile = Base64.encodeBytes(fileContent);
				plistFileBuilder.insert(plistFileBuilder.lastIndexOf("</dict>"), "\t<key>" + res.getString(R.string.png1_key) + "</key>\n\t<data>" + pngFile + "</data>\n");
			}
			
			file = MainActivity.mainActivityContext.getFileStreamPath(theBasename + "@2x.png");
			if (file.exists()) {
				FileInputStream fin = new FileInputStream(file);
				byte fileContent[] = new byte[(int)file.length()];
				fin.read(fileContent);
				fin.close();
				String pngFile = Base64.encodeBytes(fileContent);				
				plistFileBuilder.insert(plistFileBuilder.lastIndexOf("</dict>"), "\t<key>" + res.getString(R.string.png1_5_key) + "</key>\n\t<data>" + pngFile + "</data>\n");						
			}
			
			file = MainActivity.mainActivityContext.getFileStreamPath(theBasename + "@i2.png");
			if (file.exists()) {
				FileInputStream fin = new FileInputStream(file);
				byte fileContent[] = new byte[(int)file.length()];
				fin.read(fileContent);
				fin.close();
				String pngFile = Base64.encodeBytes(fileContent);				
				plistFileBuilder.insert(plistFileBuilder.lastIndexOf("</dict>"), "\t<key>" + res.getString(R.string.png2_key) + "</key>\n\t<data>" + pngFile + "</data>\n");						
			}
			
			// Written to share.plist in app-private storage, replacing the previous bundle, and
			// uploaded from there.
			FileOutputStream fos = MainActivity.mainActivityContext.openFileOutput("share.plist", Context.MODE_PRIVATE);

			fos.write(plistFileBuilder.toString().getBytes(res.getString(R.string.utf8_charset_name)));
			fos.flush();
			fos.close();
			
			// Stays null if the upload fails, which the UI-thread check below treats as an error.
			response = sendFileToServer(MainActivity.mainActivityContext.getFileStreamPath("share.plist"));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		// A failure to read the level or write the bundle leaves response null, so it shows the
		// error too.
		final String answer = response;
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				// A successful answer looks like "OK <code>"
				if (answer == null || answer.length() < 4 || !answer.substring(0, 2).equals("OK")) {
					spinOff();
					showError();
				} else {
					// Skips "OK " (three characters), so "OK AB12" gives the code "AB12".
					displayComposerSheet(answer.substring(3));
				}
			}
		});
	}
	
	private String sendFileToServer (File file) {
		try
        {
			// Falls back to "unknown" when the package lookup fails.
			String ver = "unknown";
			try {
				PackageInfo packageInfo = MainActivity.mainActivityContext.getPackageManager().getPackageInfo(MainActivity.mainActivityContext.getPackageName(), 0);
				
				if (packageInfo != null) {
					ver = packageInfo.versionName;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			
			HttpClient httpClient = new DefaultHttpClient();
			// The app version and DisplayManager.device go into the query string.
			HttpPost postRequest = new HttpPost(String.format("http://levels.example/kkpostlevelandroid.php?ver=%s&device=%s", ver, DisplayManager.device));

            MultipartEntity multipartContent = new MultipartEntity(); 
            // The bundle is sent as a single multipart file part named "data".
            multipartContent.addPart("data", new FileBody(file));
            postRequest.setEntity(multipartContent);
            postRequest.setHeader("User-Agent","Kiko-Agent-1.0");        
			
			HttpResponse httpResponse = httpClient.execute(postRequest);
			
			InputStream is = httpResponse.getEntity().getContent();
			StringBuffer responseText = new StringBuffer();
			int ch;
			try {
				// Each byte becomes one char, so the reply is read as single-byte text.
				while((ch = is.read()) != -1) {
					responseText.append((char)ch);
				}
			} finally {
				// Closes the stream and shuts down the client's connection manager even if reading
				// fails.
				is.close();
				httpClient.getConnectionManager().shutdown();
			}
			return responseText.toString();
        }
        catch (MalformedURLException e){} catch (IOException e) {}
        return null;
	}
	
	@Override
	public void touchBegan(KKDialog aDialog, MotionEvent event) {
		
	}

	@Override
	public void touchMoved(KKDialog aDialog, MotionEvent event) {
		
	}

	@Override
	public void touchEnded(KKDialog aDialog, MotionEvent event) {
		
	}


	@Override
	public void touchUpInside(KKButton aButton) {
		// The pop sound plays for every button, before the tag is checked.
		Tools.playDenshionSound(R.raw.pop_button);
		if (aButton.getTag() == kkTagDialogShareButtonYes) {
			// Hides Yes and No and spins the loader while sendFile runs.
			spinOn();
			new Thread(new Runnable() {
				public void run() {
					sendFile();
				}
			}).start();
		} else if (aButton.getTag() == kkTagDialogShareButtonNo) {
			closeMainDialog();
		} else if (aButton.getTag() == kkTagDialogShareErrorButtonClose) {
			// Closes the error dialog and then the share dialog behind it, ending the whole flow;
			// nothing is closed if the error dialog is not found.
			KKDialog aDialog = (KKDialog) getChildByTag(kkTagDialogShareError);
			if (aDialog != null) {
				aDialog.closeDialog();
				aDialog = (KKDialog) getChildByTag(kkTagDialogShare);
				if (aDialog != null) {
					aDialog.closeDialog();
				}
			}
		}
	}

	
	

	@Override
	public void didFinishHidingToolbar(KKToolbar kkToolbar) {
		
	}

	@Override
	public void didFinishShowingToolbar(KKToolbar kkToolbar) {
		
	}


	@Override
	public void touchBegan(KKButton aButton, MotionEvent event) {
		
	}


	@Override
	public void touchMoved(KKButton aButton, MotionEvent event) {
		
	}


	@Override
	public void touchEnded(KKButton aButton, MotionEvent event) {
		
	}

	void spinOn () {
		// Reset to 0 so each spin starts upright; the action turns the spinner 360 degrees per
		// second until spinOff stops it.
		spinnerSprite.setRotation(0);
		spinnerSprite.setVisible(true);
		yesButton.setVisible(false);
		noButton.setVisible(false);
		spinnerSprite.runAction(CCRepeatForever.action(CCRotateBy.action(1.0f, 360.0f)));
	}
	
	void spinOff() {
		spinnerSprite.stopAllActions();
		spinnerSprite.setVisible(false);
		yesButton.setVisible(true);
		noButton.setVisible(true);
	}
	
	void displayComposerSheet (String aCode) {  
		  // Escapes the code before it goes into the HTML links, so characters such as & or quotes
		  // can't break the markup.
		  aCode = TextUtils.htmlEncode(aCode);
		  String subject = "A friend is challenging you";
		  // The code fills both %s slots: one link uses a custom scheme and the other an http
		  // link.
		  String emailBody = String.format("<html><head></head><body><p>Hey!</p><p>One of your friends wants to challenge you on a level he just created in <i>Kiko: The Last Totem</i>!</p><p>Do you think you can solve his puzzle? He is challenging you!</p><p>iOS users : Click <a href=\"kiko://levels.example/kkgetlevel.php?code=%s\">this link</a> to launch Kiko and play his level!</p><p>Android users : Click <a href=\"http://levels.example/kkgetlevel.php?code=%s\">this link</a> to launch Kiko and play his level!</p><p><b>Very important:</b> For this level to be properly imported, you must click this link from your device (iPhone/iPad or Android) where the Kiko app is installed.</p><p>You don't have <i>Kiko: The Last Totem</i> yet?</p><p>It's a fantastic game with hundreds of awesome levels and even a level editor to make your own ones!</p><p>Many hours of gameplay!</p><p>iOS users : <a href=\"http://www.games.example/kiko/getkiko.php\">Get it now on the AppStore</a></p><p>Android users : <a href=\"http://www.games.example/kiko/getkiko.php\">Get it now on the Android Market</a></p></body></html>", aCode, aCode);
		  Intent emailIntent = new Intent (Intent.ACTION_SEND);
		  emailIntent.setType("message/rfc822");
		  // Targets one specific mail app's compose screen instead of letting the system offer a
		  // chooser.
		  emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		  emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		  // The HTML is turned into styled text, and that styled text goes into EXTRA_TEXT.
		  Spanned msg = Html.fromHtml(emailBody);
		  emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
		  closeMainDialog();
		  // Pauses the game loop before handing over to the mail screen.
		  CCDirector.sharedDirector().pause();
		  MainActivity.mainActivityContext.startActivity(emailIntent);
		}
	
	void showError() {
		KKDialog aDialog = new KKDialog();
		// Its own touch priority and z order 10001 put it above the share dialog, which stays open
		// beneath it.
		aDialog.init(this, kkTagDialogShareError, ZOrders.KK_TOUCHPRIO_DIALOG_SHARE_ERROR);
		addChild(aDialog, 10001);
		aDialog.show();
	}
}
