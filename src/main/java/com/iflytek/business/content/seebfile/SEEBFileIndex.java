/*
 * Describes one index entry of a SEEB file: a 12-byte fixed record followed by the records of its
 * SEEBFileIndexItem entries. ReadIndex decodes the fixed part, then hands the following bytes to
 * each item in turn. WriteIndex emits the fixed part and then each item record in list order.
 * WriteIndexFileData then appends each item's file content in the same list order.
 */
package com.iflytek.business.content.seebfile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SEEBFileIndex 
{
	public short nIndexType;							/** 书籍文件类型，低字节为大类,高字节为子类：*/
	public int nIndexID;							    /** 书籍ID*/
	public short nIndexFileCount;						/** 索引包含的文件数*/
 	public byte nIndexEncrypt;							/** 索引加密：0=不加密、0x01-0x80为普通加密、0x81-0xF0为可同步加密*/
 	public byte nIndexReserve;							/** 索引保留*/
 	public short nIndexDataLen;						/** 索引数据长度*/
 	public ArrayList<SEEBFileIndexItem> cItemArrays;	/** 索引项数组*/
 	public String strFilePath;							/** 索引包含的文件路径*/
 	public SEEBFileIndex()
 	{
 		nIndexType         = 0;
 		nIndexID           = 0;
 		nIndexFileCount    = 0;
 		nIndexEncrypt      = 0;
 		nIndexReserve      = 0;
 		nIndexDataLen      = 0;
 		cItemArrays        = null;
 	}
 	public static int GetFileIndexLen()
	{ 
		int nLen = 0;
		nLen += 2;  // 书籍文件类型
		nLen += 4;  // 书籍ID
		nLen += 2;  // 索引包含的文件数
		nLen += 1;  // 加密方式
		nLen += 1;  // 索引保留  
		nLen += 2;  // 索引数据长度
		return nLen;
	}
	/**
	 * This is the total content length the items declare, or 0 when there is no item list.
	 */
	public int GetFileIndexDataLen()
	{ 
		int nDataLen = 0;
		if(cItemArrays != null)
		{
			for(int i=0;i<cItemArrays.size();i++)
			{
				nDataLen = nDataLen + cItemArrays.get(i).nItemFileDataLen;
			}
		}
		return nDataLen;
	}
	/**
	 * Adds the first item's data offset to nOffset; for example, 100 + 20 gives 120. A result of
	 * -1 means there are no items.
	 */
	public int GetFileIndexDataOffset(int nOffset)
	{ 
		int nDataOffset = -1;
		if(cItemArrays != null && cItemArrays.size()>0)
		{
			nDataOffset = nOffset + cItemArrays.get(0).nItemFileDataOffset;
		}
		return nDataOffset;
	}
 	public int ReadIndex(byte[] pIndex, int idx, int idxLen)
	{
		int offset = 0;
		int nDataLen = 0;
		int nLimit = (pIndex != null) ? Math.min(idxLen, pIndex.length) : 0;
		// Needs 12 bytes from idx within min(idxLen, array length). Otherwise it returns 0 and
		// leaves the fields untouched.
		if(pIndex != null && idxLen > 0 && idx >= 0 && idx < idxLen && idx <= nLimit - GetFileIndexLen())
		{ 
			offset = idx;
			nIndexType      = (short) ((pIndex[offset+1]&0xFF)<<8 | (pIndex[offset]&0xFF)); 
			offset += 2;
			nIndexID        = (pIndex[offset+3]&0xFF)<<24 | (pIndex[offset+2]&0xFF)<<16 | (pIndex[offset+1]&0xFF)<<8 | (pIndex[offset]&0xFF); 
			offset += 4;
			nIndexFileCount = (short) ((pIndex[offset+1]&0xFF)<<8 | (pIndex[offset]&0xFF)); 
			offset += 2;
			nIndexEncrypt   = (byte) (pIndex[offset]&0xFF); 
			offset += 1;
			nIndexReserve   = (byte) (pIndex[offset]&0xFF); 
			offset += 1;
			nIndexDataLen   = (short) ((pIndex[offset+1]&0xFF)<<8 | (pIndex[offset]&0xFF)); 
			offset += 2;
			// Items are read only when both the file count and the data length are positive. In
			// that case an existing list is cleared and reused.
			if(nIndexFileCount > 0 && nIndexDataLen > 0)
			{
				if(cItemArrays == null)
				{
					cItemArrays = new ArrayList<SEEBFileIndexItem>(nIndexFileCount);
				}
				else
				{
					cItemArrays.clear();
				}
				if(cItemArrays != null)
				{
					for(int i=0; i<nIndexFileCount; i++)
					{
						SEEBFileIndexItem pItem = new SEEBFileIndexItem();
						if(pItem != null)
						{
							// Each item returns its record length, nItemDataLen + 2, which moves
							// offset to the next record. A 0 stops the loop, so the list may hold
							// fewer items than nIndexFileCount.
							int nItemLen = pItem.ReadIndexItem(pIndex,offset,idxLen);
							if(nItemLen <= 0)
							{
								break;
							}
							offset += nItemLen;
							cItemArrays.add(pItem); 
						}
					}
				}
			} 
			// The result is the declared index data length, not the bytes consumed. A value above
			// 0x7FFF comes back negative through the short.
			nDataLen = nIndexDataLen;
		}	
		return nDataLen;
	}	
	public void WriteIndex(FileOutputStream pStream)
	{
		if(pStream != null)
		{
			try
			{
				pStream.write(SEEBFileBook.ShortToBytes(nIndexType));
				pStream.write(SEEBFileBook.IntToBytes(nIndexID));
				pStream.write(SEEBFileBook.ShortToBytes(nIndexFileCount));
				pStream.write(nIndexEncrypt);
				pStream.write(nIndexReserve);
				pStream.write(SEEBFileBook.ShortToBytes(nIndexDataLen));
			}
			catch (Exception e) 
			{
			} 
			if(cItemArrays != null)
			{
				for(int i=0;i<cItemArrays.size();i++)
				{
					cItemArrays.get(i).WriteIndexItem(pStream);
				}
			}
		}  
	}
	public void WriteIndexFileData(FileOutputStream pStream) throws IOException
	{
		if(pStream != null)
		{
			if(cItemArrays != null)
			{
				for(int i=0;i<cItemArrays.size();i++)
				{
					// An IOException from one item, such as an unreadable file, stops the loop,
					// and the remaining items' data is not written.
					cItemArrays.get(i).WriteIndexItemFileData(pStream,strFilePath);
				}
			}
		}  
	}
}
