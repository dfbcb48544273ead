/*
 * Concrete subclass for this package; all behavior is inherited from PSecureActivity.
 */
package com.jalrilio.lakshmiji.door.lock.screen;

import com.jalrilio.door.lock.PSecureActivity;

public class SecureActivity extends PSecureActivity {
}
