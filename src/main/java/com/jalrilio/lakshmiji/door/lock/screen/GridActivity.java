/*
 * Concrete grid screen for this package; all behavior comes from PGridActivity.
 */
package com.jalrilio.lakshmiji.door.lock.screen;

import com.jalrilio.door.lock.PGridActivity;

public class GridActivity extends PGridActivity {
}
