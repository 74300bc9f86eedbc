package jp.co.sydatra.richflyer.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.sydatra.richflyer.R;

public class TranslucentDialogActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A fully transparent window background lets the activity underneath stay visible around
		// the dialog.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.translicent_layout);
		// The fragment is swapped in with replace, so a fragment restored after recreation is
		// replaced rather than stacked.
		DetailFragment fragment = new DetailFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, fragment)
		                           .commit();
	}

	@Override
	protected void onPause() {
		// below Android O the dialog is closed once it leaves the foreground
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			finish();
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// below Android O the dialog is closed instead of being shown again
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			finish();
		}
		super.onRestart();
	}
}
