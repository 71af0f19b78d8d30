/*
 * Encodes and decodes one item record of a SEEB index: an 18-byte fixed part followed by a GB2312
 * file name. ReadIndexItem decodes a record and reports how far the caller should advance, and
 * WriteIndexItem emits the same fields in the same order. WriteIndexItemFileData reads the named
 * file, applies the compression chosen by nCompress, and appends the result.
 */
package com.iflytek.business.content.seebfile;

import com.iflytek.util.common.Compress;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SEEBFileIndexItem 
{
	public short nItemDataLen;			/** 索引数据项长度*/
	public short nItemID;				/** 索引数据项ID*/
	public int   nItemFileDataOffset;	/** 索引数据文件偏移*/
	public int   nItemFileDataLen;		/** 索引数据文件长度*/
	public byte  nCompress;				/** 压缩类型：0=不压缩、1=ZIP、2=GZIP*/
	public byte  nChargeType;			/** 计费类型：0=免费、1=收费*/
	public byte  nEncrypt;				/** 索引加密：0=不加密、0x01-0x80为普通加密、0x81-0xF0为可同步加密*/
	public byte  nIndexReserve;					    /** 索引保留*/
	public short nItemFileNameLen;		/** 数据文件名长度*/
	public String pItemFileName;		/** 数据文件名*/
	public SEEBFileIndexItem()
	{ 
		nItemDataLen     	 = 0;
		nItemID              = 0;
		nItemFileDataOffset  = 0;
		nItemFileDataLen     = 0;
		nCompress 			 = 0;
		nChargeType 		 = 0;
		nEncrypt             = 0;
		nIndexReserve 		 = 0; 
		nItemFileNameLen     = 0;
		pItemFileName        = null;
	}
	/**
	 * The widths 2+2+4+4+1+1+1+1+2 give 18 bytes, the smallest a record can be, which is the case
	 * when the name is empty.
	 */
	public static int GetFileIndexItemLen()
	{ 
		int nLen = 0;
		nLen += 2;  // 索引数据项长度
		nLen += 2;  // 索引数据项ID
		nLen += 4;  // 索引数据文件偏移
		nLen += 4;  // 索引数据文件长度
		nLen += 1;  // 压缩类型
		nLen += 1;  // 计费类型  
		nLen += 1;  // 加密类型
		nLen += 1;  // 保留字节
		nLen += 2;  // 数据文件名长度
		return nLen;
	}
	// 按SEEB索引项压缩规则，确定文件压缩类型
	public static int SEEBFileIndexItemCompress(String szFileName)
	{
		// Returns 1 whatever name is passed.
		return 1; 
	}
	public int ReadIndexItem(byte[] pIndex, int idx, int idxLen)
	{
		int offset = 0;
		int nItemLen = 0;
		int nLimit = (pIndex != null) ? Math.min(idxLen, pIndex.length) : 0;
		// The 18 fixed bytes must lie within min(idxLen, array length). Otherwise the method
		// returns 0, which SEEBFileIndex.ReadIndex treats as the end of the items.
		if(pIndex != null && idxLen > 0 && idx >= 0 && idx < idxLen && idx <= nLimit - GetFileIndexItemLen())
		{ 
			offset = idx;
			nItemDataLen     	 = (short) ((pIndex[offset+1]&0xFF)<<8 | (pIndex[offset]&0xFF)); 
			offset += 2;
			nItemID              = (short) ((pIndex[offset+1]&0xFF)<<8 | (pIndex[offset]&0xFF));  
			offset += 2;
			nItemFileDataOffset  = (pIndex[offset+3]&0xFF)<<24 | (pIndex[offset+2]&0xFF)<<16 | (pIndex[offset+1]&0xFF)<<8 | (pIndex[offset]&0xFF);	  
			offset += 4;
			nItemFileDataLen     = (pIndex[offset+3]&0xFF)<<24 | (pIndex[offset+2]&0xFF)<<16 | (pIndex[offset+1]&0xFF)<<8 | (pIndex[offset]&0xFF);	  
			offset += 4;
			nCompress 			 = (byte) (pIndex[offset]&0xFF); 
			offset += 1;
			nChargeType 		 = (byte) (pIndex[offset]&0xFF); 
			offset += 1;
			nEncrypt             = (byte) (pIndex[offset]&0xFF);  
			offset += 1;
			nIndexReserve        = (byte) (pIndex[offset]&0xFF);  
			offset += 1;
			nItemFileNameLen     = (short) ((pIndex[offset+1]&0xFF)<<8 | (pIndex[offset]&0xFF)); 
			offset += 2;
			// A negative length (a short value above 0x7FFF) or a name running past the readable
			// end abandons the record with 0. Fields already decoded keep their new values.
			if(nItemDataLen < 0 || nItemFileNameLen < 0 || nItemFileNameLen > nLimit - offset)
			{
				return 0;
			}
			if(nItemFileNameLen > 0)
			{
				try
				{
					pItemFileName = new String(pIndex,offset,nItemFileNameLen,"gb2312");	
				}
				catch(Exception ex)
				{
				}
			}
			offset += nItemFileNameLen;
			// The returned length trusts nItemDataLen rather than the bytes parsed. For example, a
			// record with a 10-byte name is 28 bytes long, so it is stepped over correctly only
			// when nItemDataLen is 26.
			nItemLen = nItemDataLen + 2;
		}	
		return nItemLen;
	}	
	public void WriteIndexItem(FileOutputStream pStream)
	{
		if(pStream != null)
		{
			try
			{
				// nItemFileNameLen and nItemDataLen were set from this encoding when the item was
				// built (SEEBFileBook.SetSEEBIndexData), before the index lengths were summed.
				byte[] pName = (pItemFileName != null) ? pItemFileName.getBytes("gb2312") : new byte[0];
				pStream.write(SEEBFileBook.ShortToBytes(nItemDataLen));
				pStream.write(SEEBFileBook.ShortToBytes(nItemID));
				pStream.write(SEEBFileBook.IntToBytes(nItemFileDataOffset));
				pStream.write(SEEBFileBook.IntToBytes(nItemFileDataLen));
				pStream.write(nCompress);
				pStream.write(nChargeType);
				pStream.write(nEncrypt);
				pStream.write(nIndexReserve);
				pStream.write(SEEBFileBook.ShortToBytes(nItemFileNameLen));
				if(pName.length > 0)
				{
					// The name is written in GB2312; nItemFileNameLen holds its encoded length.
					pStream.write(pName);
				}
			}
			catch (Exception e) 
			{
			}  
		}
	}
	/**
	 * Appends this item's file contents, compressed per nCompress. It writes only if the final
	 * length equals nItemFileDataLen, so the header fields must be set to the compressed size
	 * beforehand. A file that cannot be read throws, as the index already counts its data.
	 */
	void WriteIndexItemFileData(FileOutputStream pStream,String strFilePath) throws IOException
	{
		if(pStream != null && strFilePath != null && nItemFileDataLen > 0 && pItemFileName != null)
		{
			FileInputStream pInputStream = null;
			byte[] pData = null; 
			int nLen = 0;
			// 读数据
			try
			{
				// The directory string is concatenated directly with the item name, so strFilePath
				// must end with its separator.
				pInputStream = new FileInputStream(strFilePath+pItemFileName);
				// The buffer is sized from available(), and a single read must fill it. A short
				// read clears pData, which leads to the IOException below.
				nLen = pInputStream.available();
				pData = new byte[nLen];
				int n = pInputStream.read(pData);
				if(n != nLen)
					pData = null;
			}
			catch (Exception ex) 
			{
			}
			finally
			{
				try {
					if(pInputStream != null)
						pInputStream.close();
				} catch (Exception e) {
				}	
			}
			// 处理数据
			if(pData != null)
			{
				try
				{
					switch(nCompress)
					{
						// Only type 1 changes the data, passing it through Compress.gZip; every
						// other type keeps the raw bytes.
						case 1: // ZIP 
						{ 
							pData = Compress.gZip(pData); 
							if(pData != null)
							{
								nLen = pData.length;
							}
						}
						break;
						default: 
						break;
					}
					// No nEncrypt value changes the data.
					switch(nEncrypt)
					{ 
						default: 
						break;
					}
					// For example, with nItemFileDataLen 500, a 480-byte result is dropped and the
					// stream gets nothing for this item.
					if(nLen == nItemFileDataLen)
					{
						pStream.write(pData);
					}
				}
				catch (Exception e) 
				{
				}
			}
			else
				throw new IOException("cannot read " + strFilePath + pItemFileName);
		}
	}
}
