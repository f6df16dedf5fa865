/*
 * Reads the subtitle file that sits next to a media file and turns its timed lines into Subtitle
 * objects. resolve derives the .lrc path from the media path, picks UTF-8 or GBK from the first
 * three bytes, and parses each line. getLrcTime converts each time tag to milliseconds. A missing
 * subtitle file gives an empty list.
 */
package com.dc.xandroid.util;

import com.dc.at.act.entity.Subtitle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LrcResolve {
	public LrcResolve()
	{
	}
	public List<Subtitle> resolve(String lrcPath) throws FileNotFoundException, IOException
	{
		//声明一个装歌词的容器
		List<Subtitle> lrcAll=new ArrayList<Subtitle>();
		//根据播放的音视频 ,构造字幕的路径
		String lrcP="";
		// Only .mp4, .3gp and .mp3 paths, matched case-insensitively, get a subtitle path, so
		// "a/b.MP4" becomes "a/b.lrc".
		if(lrcPath.toLowerCase().endsWith(".mp4")){
			lrcP=lrcPath.substring(0,lrcPath.length()-4)+".lrc";
		}else if(lrcPath.toLowerCase().endsWith(".3gp")){
			lrcP=lrcPath.substring(0,lrcPath.length()-4)+".lrc";
		}else if (lrcPath.toLowerCase().endsWith(".mp3")) {
			lrcP=lrcPath.substring(0,lrcPath.length()-4)+".lrc";
		}
		File file=new File(lrcP);
		if(file.exists()){
    		InputStream is = new FileInputStream(file);
		    byte[] b = new byte[3];
		    is.read(b);
		    is.close();
		    // The file is opened again so the reader starts from byte 0 rather than after the
		    // three bytes already read; a UTF-8 file then skips its byte order mark.
		    FileInputStream fis = new FileInputStream(file);
	    	InputStreamReader isr;
	    	if (b[0] == -17 && b[1] == -69 && b[2] == -65){
	    		//如果是UTF-8 的编码
	    		fis.skip(3);
		    	isr = new InputStreamReader(fis, "UTF-8");
			}else{
					//GBK编码
				isr = new InputStreamReader(fis, "GBK"); 
			}
						
				//建立缓冲器
				BufferedReader reader = new BufferedReader(isr);
				String lrc_data;
				while((lrc_data=reader.readLine())!=null){
					    //去除多余的[]
							lrc_data=lrc_data.replace("[", "");
						String split_lrc[]=lrc_data.split("]");
						if(split_lrc.length>2)//属于歌词耗时的解释
						{
							//这里就得到了我们的歌词内容了
							//第一个解释歌词的内容,是主要显示的字幕
							int time=getLrcTime(split_lrc[0]);
							String cn_word=split_lrc[1];
							//第二个解释歌词的内容,是附加显示的字幕
							String en_word=split_lrc[2];
							Subtitle subtitle=new Subtitle(time, cn_word,en_word);
							lrcAll.add(subtitle);
						}
					
				}
				reader.close();
				isr.close();
		}
		return lrcAll;
	}
	private int getLrcTime(String lrcData)
	{
		//00:13:44
		lrcData=lrcData.replace(":", ".");
		String timeData[]=lrcData.split("\\.");
		//分钟
	    int minute=Integer.parseInt(timeData[0]);
		//秒
	    int second=Integer.parseInt(timeData[1]);
		//毫秒
	    int millisecond=Integer.parseInt(timeData[2]);
		
		// Example: "01:02.50" gives (1*60+2)*1000+50*10 = 62500 ms, since the last field counts
		// hundredths of a second.
		int time=minute*60+second;
		return time*1000+millisecond*10;
	}

}
