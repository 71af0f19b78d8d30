/*
 * Holds the fixed header of a SEEB book file and converts it between fields and bytes. ReadIndex
 * decodes the fields in order from a byte buffer at a given position, with multi-byte values
 * little-endian (bytes 01 00 give 1). WriteHeader writes the same fields in the same order through
 * the SEEBFileBook byte helpers, and GetFileHeaderLen gives the size of that layout.
 */
package com.iflytek.business.content.seebfile;

import java.io.FileOutputStream;

public class SEEBFileHeader 
{
	public int   	nFileIdentifier;		/** 文件类标识，书籍文件*/
	public short   	nFileVersion;			/** 文件格式版本：0x01=当前版本*/
	public int		nFileSize;				/** 文件全部数据大小*/
	public short   	nContentType;			/** 书籍文件类型：0x01=文本、0x10=表格、0x11=幻灯、0x20=图片、0x21=音频、0x22=视频、0x40=软件。*/
	public String	strBillingID;			/** 文件计费ID，GB2312编码*/
	public byte  	nIndexDataCompress;		/** 索引区数据压缩：0=不压缩、1=ZIP、2=GZIP*/
	public byte  	nIndexDataReserve;		/** 索引区数据保留字节*/
	public int      nIndexDataCount;		/** 索引区数据项数*/
	public int      nIndexDataLen;			/** 索引区数据长度*/
	public SEEBFileHeader()
	{ 
		nFileIdentifier    = 0;
		nFileVersion       = 0;
		nFileSize 		   = 0;
		nContentType 	   = 0;
		strBillingID 	   = null;
		nIndexDataCompress = 0;
		nIndexDataReserve  = 0; 
		nIndexDataCount    = 0;
		nIndexDataLen      = 0; 
	}
	/**
	 * The field widths sum to 46 bytes. ReadIndex needs at least this many bytes between idx and
	 * the readable end.
	 */
	public static int GetFileHeaderLen()
	{ 
		int nLen = 0;
		nLen += 4; // 文件格式标识
		nLen += 2; // 文件格式版本
		nLen += 4; // 文件全部数据大小
		nLen += 2; // 书籍文件类型
		nLen +=24; // 文件计费ID
		nLen += 1; // 索引区数据压缩 
		nLen += 1; // 索引区数据保留
		nLen += 4; // 索引区数据项数 
		nLen += 4; // 索引区数据长度
		return nLen;
	}
	public void InitHeader()
	{	 
		// Only these three fields are set; the size, billing ID and index fields keep whatever
		// they already hold.
		nFileIdentifier = 0x42454553;
		nFileVersion = 0x0001;
		nContentType = 0x0001;   // 文本
	}  
	public int ReadIndex(byte[] pIndex, int idx, int idxLen)
	{
		int offset = 0;
		boolean bFileHeader = false;
		// The readable end is the smaller of idxLen and the array length, so an idxLen larger than
		// the buffer cannot push reads out of bounds. For example, with a 100-byte buffer and
		// idxLen 100, idx 54 passes (54 <= 100 - 46) and the last byte read is 99. idx 55 fails,
		// and the method returns 0 with no field changed.
		int nLimit = (pIndex != null) ? Math.min(idxLen, pIndex.length) : 0;
		if(pIndex != null && idxLen > 0 && idx >= 0 && idx < idxLen && idx <= nLimit - GetFileHeaderLen())
		{ 
			offset = idx;
			nFileIdentifier    = (pIndex[offset+3]&0xFF)<<24 | (pIndex[offset+2]&0xFF)<<16 | (pIndex[offset+1]&0xFF)<<8 | (pIndex[offset]&0xFF);	 
			offset += 4;
			nFileVersion       = (short) ((pIndex[offset+1]&0xFF)<<8 | (pIndex[offset]&0xFF)); 
			offset += 2;
			nFileSize 		   = (pIndex[offset+3]&0xFF)<<24 | (pIndex[offset+2]&0xFF)<<16 | (pIndex[offset+1]&0xFF)<<8 | (pIndex[offset]&0xFF); 
			offset += 4;
			nContentType           = (short) ((pIndex[offset+1]&0xFF)<<8 | (pIndex[offset]&0xFF)); 
			offset += 2;
			try
			{
				// If decoding throws, the billing ID keeps its earlier value, and the 24 bytes are
				// skipped either way.
				strBillingID = new String(pIndex,offset,24,"gb2312");	
			}
			catch(Exception ex)
			{
			}
			offset += 24;
			nIndexDataCompress = (byte) (pIndex[offset]&0xFF); 
			offset += 1;
			nIndexDataReserve  = (byte) (pIndex[offset]&0xFF); 
			offset += 1;
			nIndexDataCount    = (pIndex[offset+3]&0xFF)<<24 | (pIndex[offset+2]&0xFF)<<16 | (pIndex[offset+1]&0xFF)<<8 | (pIndex[offset]&0xFF);	 
			offset += 4;
			nIndexDataLen      = (pIndex[offset+3]&0xFF)<<24 | (pIndex[offset+2]&0xFF)<<16 | (pIndex[offset+1]&0xFF)<<8 | (pIndex[offset]&0xFF);	 
			offset += 4;
			bFileHeader = true;
		}	
		return (bFileHeader)?1:0;
	}	
	public void WriteHeader(FileOutputStream pStream)
	{
		if(pStream != null)
		{
			try
			{
				pStream.write(SEEBFileBook.IntToBytes(nFileIdentifier));
				pStream.write(SEEBFileBook.ShortToBytes(nFileVersion));
				pStream.write(SEEBFileBook.IntToBytes(nFileSize));
				pStream.write(SEEBFileBook.ShortToBytes(nContentType));
				// A zero-filled 24-byte buffer keeps the billing ID at its fixed width when the ID
				// is null or shorter than that.
				byte[] nBytes = new byte[24];
				if(strBillingID != null && strBillingID.length()>0)
				{
					byte[] pBytes = strBillingID.getBytes();
					System.arraycopy(pBytes,0,nBytes,0,pBytes.length);
				}
				pStream.write(nBytes);
				pStream.write(nIndexDataCompress);
				pStream.write(nIndexDataReserve);
				pStream.write(SEEBFileBook.IntToBytes(nIndexDataCount));
				pStream.write(SEEBFileBook.IntToBytes(nIndexDataLen));
			}
			catch(Exception ex)
			{ 
			}
		}
	} 
}
