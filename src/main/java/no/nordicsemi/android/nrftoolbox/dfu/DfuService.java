/*
 * Opens NotificationActivity when the user taps the DFU base service's progress notification.
 */
package no.nordicsemi.android.nrftoolbox.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService
{
	@Override
	protected Class<? extends Activity> getNotificationTarget()
	{
		return NotificationActivity.class;
	}
}
