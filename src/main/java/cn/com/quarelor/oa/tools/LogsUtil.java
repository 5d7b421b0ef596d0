/*
 * Writes timestamped log text to one file per day under the log directory, and deletes log files
 * whose last change is more than a given number of days old. When Constant.LOG() is off, saveLog
 * writes nothing and still returns true.
 */
package cn.com.quarelor.oa.tools;

import cn.com.quarelor.word.util.TrueManager;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.cordova.core.OffLineDataUtil;

/**
 * 保存日志
 * 
 */
public class LogsUtil {

	public static boolean saveLog(String log) throws IOException{
		if (!Constant.LOG()) {
			return true;
		}
		// The file name is the current day's date string, so every entry saved on the same day
		// goes to the same file.
		String fileName = DateUtil.getDateDayFormat();
		File file = new File(TrueManager.getLogPath(), fileName);
		if (!file.exists()) {
			file.createNewFile();
		}
		return OffLineDataUtil.saveDataByFilepath(file.getPath(), DateUtil.getDateW3CFormat()+"\n"+log+"\n\n\n\n");
	}
	
	/**
	 * 
	 * @param days 保留几天之内的日志
	 */
	public static void deleteLogs(int days){
		try {
			File dir = new File(TrueManager.getLogPath());
			File[] files = dir.listFiles();
			for (int i = files.length - 1; i >= 0; i--) {
				File f = files[i];
				Date date = new Date(f.lastModified());
				// 判断当前日期与文件最后修改日期
				if(date == null){
					continue;
				}
				if((getBetweenDays(date,new Date()) > days)){
					f.delete();
				}
			}
		} catch (Exception e) {
		}
	
	}
	
	private static int getBetweenDays(Date start, Date end) {
		long beginTime = start.getTime();
		long endTime = end.getTime();
		// Whole days are counted by integer division, which drops the remainder: a file changed 47
		// hours ago counts as 1 day and is kept when days is 1.
		return (int) ((endTime - beginTime) / 1000 / 60 / 60 / 24);
	}
}
