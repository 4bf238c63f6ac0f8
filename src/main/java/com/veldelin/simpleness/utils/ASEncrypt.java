/*
 * XORs each of a file's first bytes, up to 1000, with the key in place, so a second call with the
 * same key restores them; a missing file only prints a stack trace, while other I/O errors reach
 * the caller.
 */
package com.veldelin.simpleness.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ASEncrypt {
	
	/*
	 * 对已经存在的文件加密，传入文件路径和默认密钥
	 */
	public static void FileEncrypt(String filePath,char key)   throws IOException{     
		 
		try 
		{
			RandomAccessFile  raf = null;
			File t = new File(filePath);
			raf = new RandomAccessFile(t, "rw"); 
			try {
			
				raf.seek(0);  
			
				for (int index = 0; index < 1000 && index < raf.length(); ++ index )
				{   
					raf.seek(index);
					char temp = (char) raf.read();
					temp = (char)(temp ^ key);
					raf.seek(index);
					// Only the key's low byte matters, since write(int) keeps just 8 bits.
					raf.write(temp);
				
				} 
				raf.seek(0);
			} finally {
				raf.close();
			}
			
			      
			
		} catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}

	}

}
