/*
 * Unpacks a media zip on a background thread, renames every entry after the zip, picks the media
 * file among them and reports back through MZipCallBack. Progress goes to mHandler as message
 * codes: 0 start, 2 per entry, 1 done and 3 error. Callbacks therefore run on the thread whose
 * Looper the handler was bound to when this object was created.
 */
package com.dc.xandroid.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.dc.at.act.entity.Media;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MZipUtil {
	private Media media;
	private Activity act;
	private MZipCallBack mZipCallBack = null;
	private File mediaFile = null;
	private String mediaName = "";
	private List<Map<String, Object>> suffixs = null;

	public void decompressionZip(final String path, Media media, Activity act) {
		this.media = media;
		this.act = act;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File zipFile = new File(path);
					if (zipFile.exists()) {
						sendMsg(0);
						String zipName = zipFile.getName();
						zipName = zipName.substring(0, zipName.lastIndexOf("."));
						InputStream in = new FileInputStream(zipFile);
						ZipInputStream zin = new ZipInputStream(in);
						ZipEntry entry = null;
						suffixs = new ArrayList<Map<String, Object>>();
						while ((entry = zin.getNextEntry()) != null) {
							sendMsg(2);
							String entryName = entry.getName();
							// An entry name with no '.' makes lastIndexOf return -1 and substring
							// throw, which ends up as error message 3.
							String suffix = entryName.substring(entryName.lastIndexOf("."), entryName.length());
							suffix = suffix.toLowerCase();
							System.out.println(entryName);
							// Each entry is written beside the zip as the zip name plus the entry
							// suffix: "lesson.zip" holding "x.MP4" and "x.lrc" yields "lesson.mp4"
							// and "lesson.lrc", the pairing LrcResolve looks for. Two entries with
							// the same suffix write the same file, and the later one wins.
							File f = new File(zipFile.getParent() + File.separator + zipName + suffix);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("suffix", suffix);
							map.put("name", zipName + suffix);
							map.put("file", f);
							suffixs.add(map);
							if (f.exists()) {
								f.delete();
							}
							FileOutputStream out = new FileOutputStream(f);
							int temp = 0;
							byte[] by = new byte[1024 * 4];
							while ((temp = zin.read(by)) >= 0) {
								out.write(by, 0, temp);
							}
							zin.closeEntry();
							out.close();
						}
						zin.close();
						in.close();
						// The zip itself is deleted once all entries are written.
						zipFile.delete();
						for (Map<String, Object> suf : suffixs) {
							// The media file is chosen by entry count. With three entries only an
							// .mp4 or .3gp qualifies, with two an .mp3 also does, and the first
							// match in entry order wins. Any other count returns without message
							// 1, so no callback fires.
							if (suffixs.size() == 3) {
								if (".mp4".equals(suf.get("suffix").toString())
										|| ".3gp".equals(suf.get("suffix").toString())) {
									mediaName = suf.get("name").toString();
									mediaFile = (File) suf.get("file");
									break;
								}
							} else if (suffixs.size() == 2) {
								if (".mp4".equals(suf.get("suffix").toString())
										|| ".3gp".equals(suf.get("suffix").toString())) {
									mediaName = suf.get("name").toString();
									mediaFile = (File) suf.get("file");
									break;
								} else if (".mp3".equals(suf.get("suffix").toString())) {
									mediaName = suf.get("name").toString();
									mediaFile = (File) suf.get("file");
									break;
								}
							} else {
								// 文件数量不符合时直接结束
								return;
							}
						}
						sendMsg(1);
						System.out.println("解压完成");
					} else {
						System.out.println("出错啦");
					}
				} catch (Exception e) {
					sendMsg(3);
					e.printStackTrace();
				}
			}
		}).start();
	}

	public interface MZipCallBack {
		public void callback(File f, String name, Media med);

		public void start();

		public void error();
	}

	private void sendMsg(int what) {
		Message msg = new Message();
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The callback fires only when a media file was chosen.
				if (mZipCallBack != null && mediaFile != null && !"".equals(mediaName)) {
					mZipCallBack.callback(mediaFile, mediaName, media);
				}
				break;
			case 0:
				if (mZipCallBack != null) {
					mZipCallBack.start();
				}
				break;
			case 3:
				if (mZipCallBack != null) {
					mZipCallBack.error();
				}
				break;
			default:
				break;
			}
		}
	};

	public void setZipCallBack(MZipCallBack mZipCallBack) {
		this.mZipCallBack = mZipCallBack;
	}
}
