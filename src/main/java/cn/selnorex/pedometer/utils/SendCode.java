/*
 * Builds the byte frames a BluetoothLeService sends to a pedometer watch. Each public method fills
 * a fresh byte array and hands it to the one service given to the constructor; no state is kept
 * between calls and no reply is read here. Frames start with 0x6E, 0x01 (packet header and command
 * type, as the comments in setPushCallName say), then a command byte, and nearly all end with
 * 0x8F. Payloads are fixed bytes, packed integers, flag bits or encoded text. Values pass through
 * (byte) casts, so anything wider keeps only its low 8 bits.
 */
package cn.selnorex.pedometer.utils;

import android.util.Log;

import cn.selnorex.pedometer.service.BluetoothLeService;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class SendCode {
	/**
	 * Every method uses this service. The constructor stores it without a null check, so a null
	 * service fails with NullPointerException on the first send.
	 */
	private BluetoothLeService mbluetoothleservice;
	private final String TAG = "SendCode";

	public SendCode(BluetoothLeService mbluetoothleservice) {
		this.mbluetoothleservice = mbluetoothleservice;

	}

	// 读取手表ID，命令发送两次
	public void getWatchId() {
		// Two identical frames go out back to back, and both sendLargeData calls receive the same
		// array object.
		byte[] cmd = { 0x6E, 0x01, 0x04, 0x01, (byte) 0x8F };
		mbluetoothleservice.sendLargeData(cmd);
		mbluetoothleservice.sendLargeData(cmd);
	}

	// 发送获取设备信息的命令
	public void getDeviceInfo(int getType) {
		// getType is narrowed to one byte. getDeviceInfo(1) builds exactly the frame that
		// getBatteryLevel sends.
		byte[] cmd = { 0x6E, 0x01, 0x03, (byte) getType, (byte) 0x8F };
		mbluetoothleservice.sendLargeData(cmd);
	}

	// 获取电量命令
	public void getBatteryLevel() {
		byte[] cmd = { 0x6E, 0x01, 0x03, 0x01, (byte) 0x8F };
		mbluetoothleservice.sendLargeData(cmd);
	}

	// 设备状态
	public void getDeviceStatus() {
		byte[] cmd = { 0x6E, 0x01, 0x1B, 0x01, (byte) 0x8F };
		mbluetoothleservice.sendLargeData(cmd);
	}

	// 数据总和
	public void getSportDataTotal() {
		byte[] cmd = { 0x6E, 0x01, 0x0F, 0x01, (byte) 0x8F };
		mbluetoothleservice.sendLargeData(cmd);
	}

	// 获取运动/睡眠数据条数
	public void getSportOrSleepCounts(int type) {
		// Only the low 8 bits of type reach the device.
		byte[] cmd = { 0x6E, 0x01, 0x30, (byte) type, (byte) 0x8F };
		mbluetoothleservice.sendLargeData(cmd);
	}

	// 获取运动数据具体数据
	public void getSportDataDetail() {
		byte[] cmd = { 0x6E, 0x01, 0x06, 0x01, (byte) 0x8F };
		mbluetoothleservice.sendLargeData(cmd);
	}

	// 获取睡眠数据详细数据
	public void getSleepDataDetail() {
		byte[] cmd = { 0x6E, 0x01, 0x31, 0x01, (byte) 0x8F };
		mbluetoothleservice.sendLargeData(cmd);
	}
	
	// 设置数据删除的模式
	public void setDeleteDataMode(int mode) {
		byte[] cmd = { 0x6E, 0x01, 0x32, (byte) mode, (byte) 0x8F };
		mbluetoothleservice.sendLargeData(cmd);
	}

	// 写身体信息
	public void writeUserInfo(int sex, int year, int month, int day,
			int height, int weight) {
		// Twelve-byte frame: sex, year as two bytes, month, day, height, then weight times 100 as
		// two bytes. Each two-byte field takes element 3 and then element 2 of
		// NumberUtils.intToByteArray, so their byte order follows that helper's layout.
		byte[] userinfo = { 0x6E, 0x01, 0x0C, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0x8F };

		userinfo[2] = (byte) 0X0C;
		userinfo[3] = (byte) sex;
		userinfo[4] = NumberUtils.intToByteArray(year)[3];
		userinfo[5] = NumberUtils.intToByteArray(year)[2];
		userinfo[6] = (byte) month;
		userinfo[7] = (byte) day;
		userinfo[8] = (byte) height;
		// Weight is scaled before packing: 65 becomes 6500. Only two of the four bytes that
		// intToByteArray yields for the scaled value are sent.
		weight = weight * 100;
		userinfo[9] = NumberUtils.intToByteArray(weight)[3];
		userinfo[10] = NumberUtils.intToByteArray(weight)[2];
		mbluetoothleservice.sendLargeData(userinfo);
	}

	// 写身体信息
	public void writeUserInfoDel(int sex, int year, int month, int day,
			int height, int weight) {
		byte[] userinfo = { 0x6E, 0x01, 0x0C, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0x8F };

		// Same layout as writeUserInfo, except that the command byte set in the initializer is
		// replaced by 0x12.
		userinfo[2] = (byte) 0X12;
		userinfo[3] = (byte) sex;
		userinfo[4] = NumberUtils.intToByteArray(year)[3];
		userinfo[5] = NumberUtils.intToByteArray(year)[2];
		userinfo[6] = (byte) month;
		userinfo[7] = (byte) day;
		userinfo[8] = (byte) height;
		weight = weight * 100;
		userinfo[9] = NumberUtils.intToByteArray(weight)[3];
		userinfo[10] = NumberUtils.intToByteArray(weight)[2];

		mbluetoothleservice.sendLargeData(userinfo);
	}

	// 读身体信息命令
	public void getUserInfo() {
		byte[] cmd = { 0x6E, 0x01, 0x14, 0x01, (byte) 0x8F };
		mbluetoothleservice.sendLargeData(cmd);
	}

	// 设置目标步数
	public void setGoalSteps(int Step) {
		// All four bytes of Step are sent, in reverse element order of NumberUtils.intToByteArray:
		// element 3 first, element 0 last.
		byte[] cmd = { 0x6E, 0x01, 0x0D, 0, 0, 0, 0, (byte) 0x8F };
		cmd[3] = NumberUtils.intToByteArray(Step)[3];
		cmd[4] = NumberUtils.intToByteArray(Step)[2];
		cmd[5] = NumberUtils.intToByteArray(Step)[1];
		cmd[6] = NumberUtils.intToByteArray(Step)[0];
		mbluetoothleservice.sendLargeData(cmd);
	}

	// 设置目标卡路里
	public void setGoalCal(int Cal) {
		// Goal frames share command 0xA2. Byte 3 picks the goal (0x01 here, 0x02 in setGoalDis),
		// and bytes 4..7 carry the value in the same reversed element order as setGoalSteps.
		byte[] cmd = { 0x6E, 0x01, (byte) 0xA2, 0x01, 0, 0, 0, 0, (byte) 0x8F };
		cmd[4] = NumberUtils.intToByteArray(Cal)[3];
		cmd[5] = NumberUtils.intToByteArray(Cal)[2];
		cmd[6] = NumberUtils.intToByteArray(Cal)[1];
		cmd[7] = NumberUtils.intToByteArray(Cal)[0];
		mbluetoothleservice.sendLargeData(cmd);
	}

	// 设置目标距离,直接设置距离数字
	public void setGoalDis(int Dis) {
		// Same frame as setGoalCal with selector 0x02. Dis is sent as given, with no unit
		// conversion.
		byte[] cmd = { 0x6E, 0x01, (byte) 0xA2, 0x02, 0, 0, 0, 0, (byte) 0x8F };
		cmd[4] = NumberUtils.intToByteArray(Dis)[3];
		cmd[5] = NumberUtils.intToByteArray(Dis)[2];
		cmd[6] = NumberUtils.intToByteArray(Dis)[1];
		cmd[7] = NumberUtils.intToByteArray(Dis)[0];

		mbluetoothleservice.sendLargeData(cmd);
	}

	// 恢复出厂设置
	public void resetFactoryMode() {
		byte[] cmd = { 0x6E, 0x01, 0x33, 0x01, (byte) 0x8F };
		mbluetoothleservice.sendLargeData(cmd);
	}

	// 时间设置
	public void set_time() {
		syncTimeToDevice();
	}
	
	/**
	 * Reads the phone's local time once, so every field comes from the same instant.
	 */
	private void syncTimeToDevice() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Year goes as its low byte, then the next byte from year >> 8. Calendar.MONTH counts from
		// 0, hence the +1 that sends January as 1. The hour comes from the 24-hour HOUR_OF_DAY
		// field.
		byte[] bytes = {
				(byte) 0x6e,
				(byte) 0x01,
				(byte) 0x15,
				(byte) year,
				(byte) (year >> 8),
				(byte) (calendar.get(Calendar.MONTH) + 1),
				(byte) calendar.get(Calendar.DAY_OF_MONTH),
				(byte) calendar.get(Calendar.HOUR_OF_DAY),
				(byte) calendar.get(Calendar.MINUTE),
				(byte) calendar.get(Calendar.SECOND),
				(byte) 0x8f
		};
		mbluetoothleservice.sendLargeData(bytes);
	}
	// 设置时间格式
	public void setTimeType(boolean is24HClockShow, boolean isKmShow,
			boolean isMouthshow, boolean isPowerShow, int DateShowType) {
		// Packs display options into one byte. 0x01 means 12-hour time; 0x02 means isKmShow is
		// false; 0x04 means month shown; DateShowType 1 adds 0x08 and 2 adds 0x10 (any other value
		// adds neither); 0x20 means power shown. Example: 24-hour, km, month shown, type 2 and
		// power shown give 0x04 | 0x10 | 0x20 = 0x34.
		int atime = 0X00;
		if (!is24HClockShow)
			atime |= (byte) 0X01;
		if (!isKmShow)
			atime |= (byte) 0X02;
		if (isMouthshow)
			atime |= (byte) 0X04;

		switch (DateShowType) {
		case 1:
			atime |= (byte) 0X08;
			break;
		case 2:
			atime |= (byte) 0x10;
			break;
		default:
			break;
		}
		if (isPowerShow)
			atime |= (byte) 0x20;

		
		byte[] cmd = { 0x6E, 0x01, 0x34, (byte) atime, (byte) 0x8F };
		mbluetoothleservice.sendLargeData(cmd);

	}

	// 设置手表的自动睡眠
	public void setAutoSleep(boolean isEnableAutoSleep, int StartHour,
			int StartMin, int EndHour, int EndMin) {
		// When enabled, sends start and end hour and minute under command 0x36. When disabled, the
		// array stays empty and that empty array is still passed to sendLargeData.
		byte[] cmd = null;
		if (isEnableAutoSleep) {
			cmd = new byte[8];
			cmd[0] = (byte) 0X6e;
			cmd[1] = (byte) 0X01;
			cmd[2] = (byte) 0X36;
			cmd[3] = (byte) StartHour;
			cmd[4] = (byte) StartMin;
			cmd[5] = (byte) EndHour;
			cmd[6] = (byte) EndMin;
			cmd[7] = (byte) 0X8f;
		} else
			cmd = new byte[0];
		mbluetoothleservice.sendLargeData(cmd);
	}

	public void setNotificationSwitch(boolean isCallON, boolean isMisCallON,
			boolean isSMSON, boolean isEmailON, boolean isSocialON,
			boolean iscalendarON, boolean isAntiLostON) {
		// Each enabled feature sets one bit of byte 3: call 0x01, missed call 0x02, SMS 0x04,
		// email 0x08, social 0x10, calendar 0x20, anti-lost 0x40. Bytes 4..6 stay 0. Example: call
		// and SMS on gives 0x05.
		byte[] cmd = { 0x6E, 0x01, (byte) 0xB4, 0, 0, 0, 0, (byte) 0x8F };
		byte temp = 0;
		if (isCallON)
			temp |= (byte) 0x01;
		if (isMisCallON)
			temp |= (byte) 0x02;
		if (isSMSON)
			temp |= (byte) 0x04;
		if (isEmailON)
			temp |= (byte) 0x08;
		if (isSocialON)
			temp |= (byte) 0x10;
		if (iscalendarON)
			temp |= (byte) 0x20;
		if (isAntiLostON)
			temp |= (byte) 0x40;
		cmd[3] = temp;

		mbluetoothleservice.sendLargeData(cmd);
	}

	public void readNotificationSwitch() {
		byte[] cmd = { 0x6E, 0x01, (byte) 0xB8, 0x01, (byte) 0x8F };

		mbluetoothleservice.sendLargeData(cmd);
	}

	 public void intoSleep(){
	 // Shares command 0x36 with setAutoSleep and setSleepStatus, with 0x20 in byte 3 and zeros in
	 // the time bytes. quitSleep differs only by having 0x40 there.
	 byte[] cmd = { 0x6E, 0x01, 0x36, 0x20, 0, 0, 0, (byte) 0x8F };
	 mbluetoothleservice.sendLargeData(cmd);
	 }

	public void quitSleep() {
		byte[] cmd = { 0x6E, 0x01, 0x36, 0x40, 0, 0, 0, (byte) 0x8F };
		mbluetoothleservice.sendLargeData(cmd);

	}

	public void addAReminder(int number, int hour, int mins,String repeat) {
		byte[] cmd = new byte[8];
		cmd[0] = (byte) 0X6e;
		cmd[1] = (byte) 0X01;
		cmd[2] = (byte) 0x40; //添加的命令
		// Slot number 5 is sent as 0xFF; any other number is sent as its low byte.
		if(number==5){
			cmd[3] = (byte) 0xff;
		}else{
			cmd[3] = (byte)number;
		}
		// Hour and minute each take one byte, element 3 of NumberUtils.intToByteArray. The repeat
		// pattern is the first byte that NumberUtils.binaryStr2Bytes makes from the repeat string.
		cmd[4] = NumberUtils.intToByteArray(hour)[3];
		cmd[5] = NumberUtils.intToByteArray(mins)[3];
		cmd[6] = NumberUtils.binaryStr2Bytes(repeat)[0];
		cmd[7] = (byte) 0X8F;
		mbluetoothleservice.sendLargeData(cmd);
	}

	public void readAllReminders() {
		byte[] cmd = { 0x6E, 0x01, 0x41, 0x01, (byte) 0x8F };
		mbluetoothleservice.sendLargeData(cmd);
	}

	public void deleteAReminder(int reminder_hour, int reminder_min) {
		// Selects the reminder by its hour and minute, not by slot number, in a six-byte frame
		// under command 0x09.
		byte[] cmd = { (byte) 0X6e, (byte) 0X01, (byte) 0x09,
				NumberUtils.intToByteArray(reminder_hour)[3],
				NumberUtils.intToByteArray(reminder_min)[3], (byte) 0X8F };
		mbluetoothleservice.sendLargeData(cmd);
	}

	// 清除所有的闹钟
	public void cleanAllReminder() {
		byte[] cmd = { 0x6E, 0x01, 0x21, 0x01, (byte) 0x8F };
		mbluetoothleservice.sendLargeData(cmd);
	}

	// 来电名字推送
	public void sendCallName(String name) {
		// A null name sends nothing. The frame is the UTF-8 name between a three-byte head and
		// 0x8F, with no length field, so its size is name bytes + 4: a 3-byte name gives a 7-byte
		// frame.
		if (name != null) {
			byte[] byteName;
			try {
				byteName = name.getBytes("utf-8");
				byte[] btCN = new byte[byteName.length + 4];
				btCN[0] = (byte) 0X6e;
				btCN[1] = (byte) 0X01;
				btCN[2] = (byte) 0xb2; //添加的命令
				btCN[byteName.length + 3] = (byte) 0X8F;
				System.arraycopy(byteName, 0, btCN, 3, byteName.length);
				Log.w(TAG, "要发送的命令是" + NumberUtils.bytes2HexString(btCN));
				mbluetoothleservice.sendLargeData(btCN);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Unlike sendCallName, this frame carries a length byte at index 3, and there is no null
	 * check, so a null pCN throws NullPointerException.
	 */
	public void pushCalling(String pCN){
		byte[] byteName;
	    try {
			byteName = pCN.getBytes("utf-8");
			// Names over 15 UTF-8 bytes get a frame of length + 5 with the real length in byte 3;
			// the cast keeps only 8 bits, so lengths over 255 wrap. Shorter names go into a fixed
			// 20-byte frame that always declares 15: a 3-byte name fills bytes 4..6, and bytes
			// 7..18 stay 0.
			if(byteName.length>15){
			    byte[] btCN = new byte[byteName.length + 5];
				btCN[0] = (byte) 0X6e;
				btCN[1] = (byte) 0X01;
				btCN[2] = (byte) 0xb2; //添加的命令
				btCN[3] = (byte)byteName.length; //加入数据总长度
				btCN[byteName.length + 4] = (byte) 0X8F;
				System.arraycopy(byteName,0,btCN,4,byteName.length);
				mbluetoothleservice.sendLargeData(btCN);
			}else{
				byte[] btCN = new byte[20];
				btCN[0] = (byte) 0X6e;
				btCN[1] = (byte) 0X01;
				btCN[2] = (byte) 0xb2; //添加的命令
				btCN[3] = (byte) 0X0f; //加入数据总长度
				btCN[19] = (byte) 0X8F;
				System.arraycopy(byteName,0,btCN,4,byteName.length);
				Log.i("SendCode", byteName.length+"---"+ NumberUtils.bytes2HexString(btCN));
				mbluetoothleservice.sendLargeData(btCN);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	//推送未接来电的方法
	public void pushMissCallCounts(int mNum) {
		// Count frames share 0xB3, 0x01. Byte 4 names the category (0x02 missed calls here; 0x08
		// SMS, 0x01 email, 0x04 calendar and 0x20 social below), and byte 5 is the count, narrowed
		// so that 256 is sent as 0.
		byte[] cmd = { 0x6E, 0x01, (byte) 0xB3, 0x01, 0x02, (byte) mNum, (byte) 0x8F };

		mbluetoothleservice.sendLargeData(cmd);
	}
	
	//推送消息内容的方法
	public void pushMessageContent(String phoNum,String msgContent) {
		byte[] byteName;
		try {
			// The payload is the UTF-8 phone number, then the three bytes 0x20, 0x02, 0x3A, then
			// the UTF-8 message. The number is encoded three separate times, and each pass gives
			// the same bytes.
			byteName = new byte[phoNum.getBytes("utf-8").length + 3];
			byteName[byteName.length - 3] = (byte) 0x20;
			byteName[byteName.length - 2] = (byte) 0x02;
			byteName[byteName.length - 1] = (byte) 0x3A;
			System.arraycopy(phoNum.getBytes("utf-8"), 0, byteName, 0,
					phoNum.getBytes("utf-8").length);
			Log.i("SendCode", "name length:" + byteName.length + "---"+ NumberUtils.bytes2HexString(byteName));
			byte[] byteMessageContent = msgContent.getBytes("utf-8");
			Log.i("SendCode", "Message Content length:"
					+ byteMessageContent.length + "---"
					+ NumberUtils.bytes2HexString(byteMessageContent));

			byte[] byteTotalsCount = new byte[byteName.length	+ byteMessageContent.length];
			System.arraycopy(byteName, 0, byteTotalsCount, 0, byteName.length);
			System.arraycopy(byteMessageContent, 0, byteTotalsCount,
					byteName.length, byteMessageContent.length);
			Log.i("SendCode", "total length:" + byteTotalsCount.length + "---"
					+ NumberUtils.bytes2HexString(byteTotalsCount));

			// Same size rule as pushCalling, under command 0xB6. Example: a 5-byte number, 3
			// separator bytes and a 2-byte message total 10 bytes, which go at bytes 4..13 of the
			// fixed 20-byte frame. At 16 bytes or more, the frame grows to total + 5.
			if (byteTotalsCount.length > 15) {
				byte[] btCN = new byte[byteTotalsCount.length + 5];
				btCN[0] = (byte) 0X6e;
				btCN[1] = (byte) 0X01;
				btCN[2] = (byte) 0xb6; // 添加的命令
				btCN[3] = (byte) byteTotalsCount.length; // 加入数据总长度
				btCN[byteTotalsCount.length + 4] = (byte) 0X8F;
				System.arraycopy(byteTotalsCount, 0, btCN, 4,
						byteTotalsCount.length);
				mbluetoothleservice.sendLargeData(btCN);
			} else {
				byte[] btCN = new byte[20];
				btCN[0] = (byte) 0X6e;
				btCN[1] = (byte) 0X01;
				btCN[2] = (byte) 0xb6; // 添加的命令
				btCN[3] = (byte) 0X0f; // 加入数据总长度
				btCN[19] = (byte) 0X8F;
				System.arraycopy(byteTotalsCount, 0, btCN, 4,
						byteTotalsCount.length);
				mbluetoothleservice.sendLargeData(btCN);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	//推送消息数量的推送
	public void pushSMSCounts(int mNum) {
		byte[] cmd = { 0x6E, 0x01, (byte) 0xB3, 0x01, 0x08, (byte) mNum, (byte) 0x8F };
		
		mbluetoothleservice.sendLargeData(cmd);
	}
	
	//推送邮件消息数量
	public void pushEmailCounts(int mNum) {
		byte[] cmd = { 0x6E, 0x01, (byte) 0xB3, 0x01, 0x01, (byte) mNum, (byte) 0x8F };
		
		mbluetoothleservice.sendLargeData(cmd);
	}
	
	//推送日历
	public void pushCalendarCounts(int mNum) {
		byte[] cmd = { 0x6E, 0x01, (byte) 0xB3, 0x01, 0x04, (byte) mNum, (byte) 0x8F };
		
		mbluetoothleservice.sendLargeData(cmd);
	}

	//推送未读的social信息
	public void pushSocialCounts(int mNum) {
		byte[] cmd = { 0x6E, 0x01, (byte) 0xB3, 0x01, 0x20, (byte) mNum, (byte) 0x8F };
		
		mbluetoothleservice.sendLargeData(cmd);
	}

	// 睡眠状态
	/**
	 * @param status
	 * 0:关闭睡眠，1 激活睡眠；2 睡眠中
	 */
	public void setSleepStatus(int status) {
		// Other status values send nothing. The shift parses as value <<= (5 + status) and narrows
		// back to a byte: 0 gives 0x20, 1 gives 0x40, and 2 gives 1 << 7, which as a byte is 0x80
		// (-128).
		if (status==0||status==1||status==2) {
			byte value = 1;
			value<<=5+status;
			byte[] cmd = { 0x6E, 0x01, 0x36, 0, 0, 0, 0, (byte) 0x8F };
			cmd[3] = value;
			
			mbluetoothleservice.sendLargeData(cmd);
		}
		
	}

	

	// 设置屏幕亮度
	public void setBrightness(int brightness) {
		// Brightness is sent as its low byte, with no range check.
		byte[] cmd = { 0x6E, 0x01, 0x37, (byte) brightness, (byte) 0x8F };
		

		mbluetoothleservice.sendLargeData(cmd);
	}

	// 播放信息
	public void getPlayInforMation(int playvalues) {
		// Logs the value and its byte-narrowed form, which is what the device receives: 200 logs
		// as 200 and -56, the same bit pattern 0xC8.
		Log.d("BlueTooth", playvalues + "");
		Log.d("BlueTooth", (int) (byte) playvalues + "");
		byte[] cmd = { 0x6E, 0x01, (byte) 0xB7, (byte) playvalues, (byte) 0x8F };
		mbluetoothleservice.sendLargeData(cmd);
	}

	// 设置防久坐提醒
	/**
	 * @param isAntiSwON
	 *            :激活防久坐提醒功能
	 * @param reminder_week
	 *            ：重复周期，7个字符，每个字符对应一天，'1'代表该天激活
	 * @param rmd_int
	 *            ：久坐时间间隔
	 * @param SH
	 *            ：防久坐起始时间,Hour
	 * @param SM
	 *            ：防久坐起始时间,min
	 * @param EH
	 *            ：防久坐终止时间,Hour
	 * @param EM
	 *            ：防久坐终止时间,min
	 * @param rmd_step
	 *            :久坐期间步数阀值
	 */
	public void setAntiActivtiy(boolean isAntiSwON, String reminder_week,
			int rmd_int, int SH, int SM, int EH, int EM, int rmd_step) {
		int inactivitySwitch = 0;
		StringBuilder sb = null;
		// Runs only for a non-null, 7-character pattern; anything else just logs. Character i
		// equal to '1' sets bit 1 << i (any other character leaves it clear), and isAntiSwON sets
		// 0x80. With the switch on, "1000001" gives 0x80 | 0x01 | 0x40 = 0xC1.
		if (null != reminder_week && 7 == reminder_week.length()) {
			sb = new StringBuilder();

			if (isAntiSwON)
				inactivitySwitch = inactivitySwitch | 0x80;
			if (reminder_week.charAt(0) == '1') {
				inactivitySwitch = inactivitySwitch | 0x01;
				sb.append('1');
			} else
				sb.append('0');
			if (reminder_week.charAt(1) == '1') {
				sb.append('1');
				inactivitySwitch = inactivitySwitch | 0x02;
			} else
				sb.append('0');
			if (reminder_week.charAt(2) == '1') {
				sb.append('1');
				inactivitySwitch = inactivitySwitch | 0x04;
			} else
				sb.append('0');
			if (reminder_week.charAt(3) == '1') {
				sb.append('1');
				inactivitySwitch = inactivitySwitch | 0x08;
			} else
				sb.append('0');

			if (reminder_week.charAt(4) == '1') {
				sb.append('1');
				inactivitySwitch = inactivitySwitch | 0x10;
			} else
				sb.append('0');
			if (reminder_week.charAt(5) == '1') {
				sb.append('1');
				inactivitySwitch = inactivitySwitch | 0x20;
			} else
				sb.append('0');
			if (reminder_week.charAt(6) == '1') {
				sb.append('1');
				inactivitySwitch = inactivitySwitch | 0x40;
			} else
				sb.append('0');
			Log.d("SendCode", "inactivity v1 :" + inactivitySwitch);
			// Thirteen-byte frame under command 0x43 with 0x01 in byte 3. It holds the switch
			// byte, the interval, the start and end hour and minute, then the step threshold as
			// elements 3 and 2 of NumberUtils.intToByteArray.
			byte[] cmd = new byte[13];
			cmd[0] = (byte) 0X6e;
			cmd[1] = (byte) 0X01;
			cmd[2] = (byte) 0X43;
			cmd[3] = (byte) 0X01;
			cmd[4] = (byte) inactivitySwitch;
			cmd[5] = (byte) rmd_int;
			cmd[6] = (byte) SH;
			cmd[7] = (byte) SM;
			cmd[8] = (byte) EH;

			cmd[9] = (byte) EM;
			cmd[10] =NumberUtils.intToByteArray(rmd_step)[3];
			cmd[11] =NumberUtils.intToByteArray(rmd_step)[2];
			cmd[12] = (byte) 0X8F;

			mbluetoothleservice.sendLargeData(cmd);
		} else {
			Log.d("SendCode", "repeatWeeks error...");
		}

	}

	public void prepareUpdate() {
		// Thirty-byte buffer with 0x8F at index 19, so the 20 bytes actually sent end with the
		// usual trailer. Bytes 20..29 are all zero.
		byte[] data = { 0x6E, 0x01, (byte) 0xF0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0x8F, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		sendUpdateInfoToPedometer(data);
	}

	/**
	 * 将升级信息拆成前20个字节和后10个字节，只发送前20个字节
	 * 
	 * @param b
	 *            byte[]
	 */
	private void sendUpdateInfoToPedometer(byte[] b) {
		// b must hold at least 30 bytes, or System.arraycopy throws IndexOutOfBoundsException
		// before anything is sent.
		byte[] ftorFile10 = new byte[20];
		byte[] ftorFile01 = new byte[10];
		System.arraycopy(b, 0, ftorFile10, 0, 20);
		System.arraycopy(b, 20, ftorFile01, 0, 10);
		mbluetoothleservice.sendLargeData(ftorFile10);
	}
	
	//普通被动推送消息
	public void pullCalling(){
		byte[] cmd = { 0x6E, 0x01, (byte) 0xB0, 0x00, (byte) 0x8F };

		mbluetoothleservice.sendLargeData(cmd);
	}
	
	//pushModel模式下的推送来电名字
	public void setPushCallName(String name){
		// Fixed 56-byte frame. The name starts at byte 3 and gets at most 52 bytes (3..54): longer
		// names are cut, and shorter ones leave zeros up to the trailer at 55. getBytes() uses the
		// platform default charset, not the explicit UTF-8 of the other name pushes, and a null
		// name throws NullPointerException.
		byte[] pbuf = new byte[56];
		pbuf[0]=(byte) 0X6e;//包头
		pbuf[1]=(byte) 0X01;//命令类型
		pbuf[2]=(byte) 0Xb2;//要执行的指令
		pbuf[55]=(byte) 0X8F;
		byte[] bName = name.getBytes();
		if(bName.length<52){
			System.arraycopy(bName,0,pbuf,3,bName.length);
		}else{
			System.arraycopy(bName,0,pbuf,3,52);
		}
		mbluetoothleservice.sendLargeData(pbuf);
	}
	
	public void sendShake(){
		byte[] cmd = { 0x6E, 0x01, (byte) 0xB1, 0x01, (byte) 0x8F };

		mbluetoothleservice.sendLargeData(cmd);
	}
}
