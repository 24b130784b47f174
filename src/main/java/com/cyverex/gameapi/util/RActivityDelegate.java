package com.cyverex.gameapi.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * Optional receiver of the activity events that RCocos2dxActivity hands on.
 */
public interface RActivityDelegate {
	void onActivityResult(int requestCode, int resultCode, Intent intent);

	void onSaveInstanceState(Bundle outState);
}
