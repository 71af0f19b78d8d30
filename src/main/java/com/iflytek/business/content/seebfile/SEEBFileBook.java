/*
 * Packs a book directory into one SEEB container file and reads such a file back. CreateSEEBFile
 * collects file paths from the META-INF and OEBPS subdirectories with GetFileName and builds one
 * SEEBFileIndex per file group with SetSEEBIndexData. It then gives each file a data offset and
 * writes the header, the index block (gzipped on request) and the file data, in that order. On the
 * reading side, OpenSeebFile, or ParserSEEBHeader followed by ParserSEEBIndex, fills the shared
 * cHeader and cIndexArrays fields. GetSEEBHeaderLen and GetSEEBIndex read those fields, so one of
 * the loading paths must run first. DecompressFileIndex writes one index's files out of a buffer
 * that holds their data.
 */
package com.iflytek.business.content.seebfile;

import com.iflytek.util.common.Compress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Holds the header and index list of the most recently loaded container; the creation path builds
 * its own header and index list and does not touch these fields.
 */
public class SEEBFileBook {
	public static final int FILE_INT_LEN			    = 4;
	public static final int FILE_SHORT_LEN				= 2;
	public static final int FILE_CHAR_LEN				= 1;
	public static final int FILE_BILLINGID_LEN          = 24;
	/**
	 * Value the header's identifier field must hold; OpenSeebFile and ParserSEEBHeader accept a
	 * header only when it matches.
	 */
	public static final int FILE_IDENTIFIER             = 0x42454553;
	/**
	 * Compression codes stored both in the header, for the index block, and in each index item,
	 * for that file's data.
	 */
	public static final int SEEBCompressType_None       = 0x0;
	public static final int SEEBCompressType_Gzip	    = 0x1;
	/**
	 * Index types; when extracting, catalog items go under CATALOG_DIRNAME and chapter items under
	 * CHAPTER_DIRNAME.
	 */
	public static final int SEEBIndexType_Catalog        = 1;
	public static final int SEEBIndexType_Chapter        = 2;
	public static final String CATALOG_DIRNAME           = "META-INF";
	public static final String CATALOG_FILENAME          = "book.ncx";
	public static final String CHAPTER_DIRNAME           = "OEBPS";
	
	/**
	 * Set by OpenSeebFile or ParserSEEBHeader and holds the on-disk values, so nIndexDataLen is
	 * the stored, possibly compressed, length.
	 */
	private SEEBFileHeader cHeader                      = null;
	/**
	 * Rebuilt by OpenSeebFile or ParserSEEBIndex, in the order the indexes appear in the file.
	 */
	private ArrayList<SEEBFileIndex> cIndexArrays	    = null;
	
	/**
	 * Little-endian encoding: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}. The byte cast keeps
	 * only the low 8 bits of each shifted value, so sign extension from the top shift has no
	 * effect.
	 */
	public static  byte[] IntToBytes(int i) {
	    byte[] iBytes = null;
	    do {
	        iBytes = new byte[FILE_INT_LEN];
	        if (iBytes == null) {
	            break;
	        }
	        iBytes[0] = (byte) (i & 0xff);
	        iBytes[1] = (byte) ((i & 0xff00) >> 8);
	        iBytes[2] = (byte) ((i & 0xff0000) >> 16);
	        iBytes[3] = (byte) ((i & 0xff000000) >> 24);
	    } while (false);
	    return iBytes;
	}
	
    /**
     * Writes only the low 16 bits, little-endian, and drops the rest: 0x10203 becomes {0x03,
     * 0x02}.
     */
    public static  byte[] ShortToBytes(int s) {
        byte[] sBytes = null;
        do {
            sBytes = new byte[FILE_SHORT_LEN];
            if (sBytes == null) {
                break;
            }
            sBytes[0] = (byte) (s & 0xff);
            sBytes[1] = (byte) ((s & 0xff00) >> 8);
        } while (false);
        return sBytes;
    }	
    
    /**
     * Recursively collects file paths under sPath, which must end with "/" because child paths are
     * built by plain concatenation. With flag greater than 1 and a non-null fileNameArrays, each
     * immediate subdirectory becomes one SEEBFileNameInfo whose child list gets every file beneath
     * it. With flag 1 and a null pathArrays, one SEEBFileNameInfo is made at the first file and
     * collects the rest. Entry order follows File.listFiles, which guarantees no order.
     */
    public void GetFileName(String sPath, ArrayList<SEEBFileNameInfo> fileNameArrays, ArrayList<String> pathArrays, int flag) {
        File dir = null;
        do {
            dir  = new File(sPath);
            if (dir == null) {
                break;
            }
            File[] tmp = dir.listFiles();
            if (tmp == null) {
                break;
            }
            int i = 0;
            int len = tmp.length;
            ArrayList<String> cPathArrays = pathArrays;
            ArrayList<String> cFilePathArrays = pathArrays;
            for (i = 0; i < len; ++i) {
                String strName = tmp[i].getName();
                if (tmp[i].isDirectory()) {
                    String strDir = sPath + strName + "/";
                    // Nested calls pass a null fileNameArrays, so only the top level splits into
                    // groups and deeper directories feed the same child list.
                    if (flag > 1 && fileNameArrays != null) {
                        SEEBFileNameInfo fileNameInfo = new SEEBFileNameInfo();
                        if (fileNameInfo != null) {
                            fileNameArrays.add(fileNameInfo);
                            GetFileName(strDir, null, fileNameInfo.cChildFileNameArrays, flag);
                        }
                    } else {
                        GetFileName(strDir, null, cPathArrays, flag);
                    }
                } else {
                    // The grouping entry is made once: after it, cPathArrays is no longer null and
                    // later files and subdirectories use its list.
                    if (flag == 1 && cPathArrays == null && fileNameArrays != null) {
                        SEEBFileNameInfo fileNameInfo = new SEEBFileNameInfo();
                        if (fileNameInfo != null) {
                            fileNameArrays.add(fileNameInfo);
                            cPathArrays = cFilePathArrays = fileNameInfo.cChildFileNameArrays;
                        }
                    }
                    // With a null list the file is dropped; in flag-2 mode the top-level call has
                    // a null list, so files lying directly in sPath are not collected.
                    if (cPathArrays != null) {
                        cPathArrays.add(sPath + strName);
                    }
                }
            }
        } while (false);
    }
	
	/**
	 * Turns a list of full paths into index items and returns 1, or 0 if any argument is null.
	 * Each item's name is its path with sPath + "/" removed, so every path must start with that
	 * prefix. The item also records the stored data size, which is compressed when gzip succeeds.
	 * Item IDs count from 0 within this index, and nIndexDataLen grows by each item's record
	 * length.
	 */
	private int  SetSEEBIndexData(ArrayList<String> fileNameArrays, String sPath, SEEBFileIndex fileIndex) {
	    
	    int  ret = 0;
	    int  nPathLen = 0;
	    do {
	       
	        if (fileNameArrays == null || sPath == null || fileIndex == null) {
	            break;
	        }  
	        fileIndex.strFilePath = sPath + "/";
	        // For sPath "/b/OEBPS", the prefix "/b/OEBPS/" is 9 chars, so "/b/OEBPS/c1/a.xhtml"
	        // yields the name "c1/a.xhtml".
	        nPathLen = fileIndex.strFilePath.length();
	        int i = 0;
	        int nItemID = 0;
	  
	        nItemID = 0;
            for (i = 0; i < fileNameArrays.size(); ++i) {
                SEEBFileIndexItem fileIndexItem = new SEEBFileIndexItem();
                if (fileIndexItem != null) {
                    if (fileIndex.cItemArrays == null)
                    {
                        fileIndex.cItemArrays = new ArrayList<SEEBFileIndexItem>();
                    }
                    if (fileIndex.cItemArrays != null) {
                        fileIndex.cItemArrays.add(fileIndexItem);
                    }
                    fileIndex.nIndexFileCount ++;
                    fileIndexItem.nItemID     = (short)nItemID;
                    fileIndexItem.pItemFileName    = fileNameArrays.get(i).substring(nPathLen);                
                    // The stored name length is the GB2312 byte count, not the char count, so
                    // non-ASCII names take more than one byte per char.
                    fileIndexItem.nItemFileNameLen = (short) fileIndexItem.pItemFileName.getBytes(java.nio.charset.Charset.forName("GB2312")).length;
                    fileIndexItem.nItemDataLen     = (short)(SEEBFileIndexItem.GetFileIndexItemLen() - FILE_SHORT_LEN + fileIndexItem.nItemFileNameLen); 
                    fileIndexItem.nCompress        = (byte) SEEBFileIndexItem.SEEBFileIndexItemCompress(fileIndexItem.pItemFileName);
                    
                    File file = new File(fileNameArrays.get(i));
                    int nFileLen = 0;
                    if (file != null) {
                        // File length is cast to int, so files of 2 GiB or more do not fit this
                        // format.
                        nFileLen = (int) file.length();
                    }
                    switch (fileIndexItem.nCompress) {
                    // the file type asks for gzip compression
                    case SEEBCompressType_Gzip:{
                            byte[] buf = null;
                            byte[] cOutBuf = null;
                            FileInputStream fin = null;
                            // Cleared first so that any failure below leaves the item
                            // uncompressed, with nFileLen still the raw size.
                            fileIndexItem.nCompress = SEEBCompressType_None;
                            try {
                                do {
                                    fin = new FileInputStream(fileNameArrays.get(i));
                                    buf = new byte[nFileLen];                              
                                    // Compression only happens when one read returns the whole
                                    // file; otherwise the item stays uncompressed.
                                    if (fin.read(buf) == nFileLen) {
                                        cOutBuf = Compress.gZip(buf);
                                        if (cOutBuf != null ) {
                                            nFileLen = cOutBuf.length;
                                            fileIndexItem.nCompress = SEEBCompressType_Gzip;
                                        }
                                    }
                                } while (false);
                            } catch (Exception e) {
                            } finally {
                                if (fin != null) {
                                    try {
                                        fin.close();
                                    } catch (Exception e2) {
                                    }
                                    fin = null;
                                }
                            }
                        break;
                        }
                    default:
                        fileIndexItem.nCompress = SEEBCompressType_None;                     
                    }
                    if (fileIndexItem.nEncrypt == 1) {

                    }                    
                    // Stored size: the gzip output length when compression worked, otherwise the
                    // raw file length; CreateSEEBFile lays out data offsets from it.
                    fileIndexItem.nItemFileDataLen = nFileLen;
                    fileIndex.nIndexDataLen += fileIndexItem.nItemDataLen + FILE_SHORT_LEN;
                }
                nItemID ++;
            }
	       
	        // Reached whenever the arguments are non-null, even if some files failed to compress.
	        ret = 1;
	    } while (false);
	    return ret;
	}
	
	
	/**
	 * Builds the container at strFileName from strPath, which must end with "/". It returns 1 only
	 * if the final header, index and data write finishes without an exception. strFileName is
	 * first used as scratch space to produce the compressed index block, and is then overwritten
	 * from the start.
	 */
	public int CreateSEEBFile(String strFileName, String strPath, String strBillingID, boolean bCompress) {
	    int ret                         = 0;
	    int nID                         = 0;
	    ArrayList<SEEBFileIndex> indexDataArrays = new ArrayList<SEEBFileIndex>();
	    if (indexDataArrays == null) {
	        return 0;
	    }
	    int i = 0;
	    do	{
	        SEEBFileName fileName = new SEEBFileName();
	        // catalog file
	        if (fileName != null) {
	            // Flag 1 gathers every catalog file into a single group, so at most one catalog
	            // index is created and it always gets ID 0.
	            GetFileName(strPath + "META-INF/", fileName.cFileNameArrays, null, 1);
	            if (fileName.cFileNameArrays != null && fileName.cFileNameArrays.size() > 0) {
	                SEEBFileIndex index = new SEEBFileIndex();
	                if (index != null) {
	                    indexDataArrays.add(index);
	                    index.nIndexType = SEEBIndexType_Catalog;
	                    index.nIndexID   = 0;
	                    nID ++;
	                    SetSEEBIndexData(fileName.cFileNameArrays.get(0).cChildFileNameArrays, strPath + "META-INF", index);
	                }
	            }
	        }
	        fileName = new SEEBFileName();
	        // chapter file
            if (fileName != null) {
                // Flag 2 makes one chapter index per OEBPS subdirectory; IDs continue after the
                // catalog, or start at 0 if there is no catalog.
                GetFileName(strPath + "OEBPS/", fileName.cFileNameArrays, null, 2);
                if (fileName.cFileNameArrays != null && fileName.cFileNameArrays.size() > 0) {
                    for (i = 0; i < fileName.cFileNameArrays.size(); ++i) {
                        SEEBFileIndex index = new SEEBFileIndex();
                        if (index != null) {
                            indexDataArrays.add(index);
                            index.nIndexType = SEEBIndexType_Chapter;
                            index.nIndexID   = nID;
                            nID ++;
                            SetSEEBIndexData(fileName.cFileNameArrays.get(i).cChildFileNameArrays, strPath + "OEBPS", index);
                        }                        
                    }
                }
            }	        
	        SEEBFileHeader seebFileHeader = new SEEBFileHeader();
	        if (seebFileHeader != null) {
	            seebFileHeader.InitHeader();
	            seebFileHeader.strBillingID = strBillingID;
	            seebFileHeader.nIndexDataCount = indexDataArrays.size();
	            if (seebFileHeader.nIndexDataCount > 0) {
	                for (i = 0; i < seebFileHeader.nIndexDataCount; ++i) {
	                    // Each index adds its fixed record length plus the item bytes counted by
	                    // SetSEEBIndexData.
	                    seebFileHeader.nIndexDataLen += SEEBFileIndex.GetFileIndexLen() 
	                                                  + indexDataArrays.get(i).nIndexDataLen;
	                }
	                // Offsets run through all indexes in list order and start at 0 at the end of
	                // the index block: items of 100, 50 and 30 bytes get offsets 0, 100 and 150,
	                // for 180 data bytes in total.
	                int nFileDataOffset = 0;
                    int j               = 0;
	                for (i = 0; i < seebFileHeader.nIndexDataCount; ++i) {
	                    SEEBFileIndex tmpFileIndex = indexDataArrays.get(i);
	                    for (j = 0; j < tmpFileIndex.nIndexFileCount; ++j) {
	                        SEEBFileIndexItem fileItem = tmpFileIndex.cItemArrays.get(j);
	                        fileItem.nItemFileDataOffset = nFileDataOffset;
	                        nFileDataOffset += fileItem.nItemFileDataLen;
	                    }
	                }
	                // Total size equals header plus uncompressed index plus data; it is adjusted
	                // below if the index block is compressed.
	                seebFileHeader.nFileSize = seebFileHeader.GetFileHeaderLen() 
	                                         + seebFileHeader.nIndexDataLen 
	                                         + nFileDataOffset;
	                // Index compression is only requested when at least one index exists; an empty
	                // book is written with an uncompressed, empty index.
	                if (bCompress) {
	                    seebFileHeader.nIndexDataCompress = SEEBCompressType_Gzip;
	                }
	            }
                switch (seebFileHeader.nIndexDataCompress) {
                // write the plain index first so it can be read back and compressed
                    case SEEBCompressType_Gzip: {
                        FileOutputStream fout = null;
                        try {
                            do {
                                // Writes only the plain index records so they can be read back as
                                // one block and gzipped.
                                fout = new FileOutputStream(strFileName);
                                for (i = 0; i < seebFileHeader.nIndexDataCount; ++i) {
                                    indexDataArrays.get(i).WriteIndex(fout);
                                }
                            } while (false);
                        } catch (Exception e) {
                        } finally {
                            if (fout != null) {
                                try {
                                    fout.close();
                                } catch (Exception e1) {
                                }
                                fout = null;
                            }
                        }
                    }
                    break;                   
                default:
                }
                byte[] buf = null;
                do {
                    if (seebFileHeader.nIndexDataCompress == SEEBCompressType_Gzip) {
                        byte[] cOutBuf = null;
                        FileInputStream fin = null;
                        // Reset so that a failed read or gzip falls back to writing the plain
                        // index, with buf left null.
                        seebFileHeader.nIndexDataCompress = SEEBCompressType_None;
                        try {
                            do {
                                fin = new FileInputStream(strFileName);
                                byte[] inBuf = new byte[seebFileHeader.nIndexDataLen];                              
                                // Compression proceeds only when the scratch file returns exactly
                                // the computed index length in one read.
                                if (fin.read(inBuf) == seebFileHeader.nIndexDataLen) {
                                    cOutBuf = Compress.gZip(inBuf);
                                    if (cOutBuf != null) {
                                        // The size shifts by the compression saving: a 400-byte
                                        // index compressed to 150 bytes lowers nFileSize by 250.
                                        seebFileHeader.nFileSize += cOutBuf.length - seebFileHeader.nIndexDataLen;
                                        seebFileHeader.nIndexDataLen = cOutBuf.length;
                                        seebFileHeader.nIndexDataCompress = SEEBCompressType_Gzip;
                                        buf = cOutBuf;
                                    }
                                }
                            } while (false);
                        } catch (Exception e) {
                        } finally {
                            if (fin != null) {
                                try {
                                    fin.close();
                                } catch (Exception e2) {
                                }
                                fin = null;
                            }
                        }
                    }
                } while (false);
                FileOutputStream fout = null;
                try {
                    do {
                        // Reopening truncates the scratch content, so the header must be written
                        // after the compression step, which fixed nIndexDataLen, nFileSize and the
                        // compression flag.
                        fout = new FileOutputStream(strFileName);
                        seebFileHeader.WriteHeader(fout);
                        if (buf != null) {
                            fout.write(buf);
                        } else {
                            for (i = 0; i < seebFileHeader.nIndexDataCount; ++i) {
                                indexDataArrays.get(i).WriteIndex(fout);
                            }
                        }
                        // save file data
                        for (i = 0; i < seebFileHeader.nIndexDataCount; ++i) {
                            // Data is written in the same index and item order used to assign
                            // offsets, so the stored offsets match positions in the file.
                            indexDataArrays.get(i).WriteIndexFileData(fout);
                        }
                        ret = 1;
                    } while (false);
                } catch (Exception e) {
                } finally {
                    if (fout != null) {
                        try {
                            fout.close();
                        } catch (Exception e1) {
                        }
                        fout = null;
                    }
                }
	        }	        
	    } while (false);
	    
	    return ret; 
	}
	
	 /**
     * 
     * @param fileIndex file index
     * @param buf byte buffer 
     * @param nLen buf length
     * @param strPath path
     * @return result
     */
    public int DecompressFileIndex(SEEBFileIndex fileIndex, byte[] buf, int nLen, String strPath) {
        // Writes every item of fileIndex under strPath and returns 1, or 0 when an argument is
        // missing. buf must hold this index's file data starting at its first item's offset; nLen
        // is only checked to be positive. Items that fail to copy, decompress or write are skipped
        // without changing the result.
        int ret = 0;
        do {            
            if (fileIndex == null || fileIndex.cItemArrays.size() <= 0 
                    || buf == null || nLen <= 0) 
            {
                break;
            }
            // Base for the offsets inside buf: with item offsets 300 and 420, data is read from
            // buf at 0 and 120.
            int nDataDffSet = fileIndex.cItemArrays.get(0).nItemFileDataOffset;
            FileOutputStream fout = null;
            for (int i = 0; i < fileIndex.cItemArrays.size(); ++i) {
                SEEBFileIndexItem fileItem = fileIndex.cItemArrays.get(i);
                if ( fileItem.pItemFileName == null || fileItem.nItemFileDataLen <= 0) {
                    continue;
                }
                String strFilePath = strPath + fileItem.pItemFileName;
                // Items whose normalized path falls outside strPath, such as names with "..", are
                // skipped.
                if (!new File(strFilePath).toPath().normalize().startsWith(new File(strPath).toPath().normalize())) {
                    continue;
                }
                // strPath is joined by concatenation and so should end with "/"; the part before
                // the last "/" is the directory to create.
                String strTmpPath = strFilePath.substring(0, strFilePath.lastIndexOf("/"));
                File theDir = new File(strTmpPath);
                if (theDir == null) {
                    continue;
                }
                boolean bFileDir = theDir.exists();
                if (!bFileDir) {
                    bFileDir = theDir.mkdirs();
                }
                if (!bFileDir) {
                    continue;
                }
                int len = fileItem.nItemFileDataLen;
                byte[] fileBuf = new byte[len];
                if (fileBuf == null) {
                    continue;
                }
                System.arraycopy(buf, fileItem.nItemFileDataOffset - nDataDffSet, fileBuf, 0, len);               
                switch (fileItem.nCompress) {
                case SEEBCompressType_Gzip:
                    try {
                        // If unGZip returns null, reading its length throws inside the try;
                        // fileBuf is then null and the item is skipped below.
                        fileBuf = Compress.unGZip(fileBuf);
                        len = fileBuf.length;
                    } catch (Exception e) {
                    }
                    break;
                case SEEBCompressType_None:
                default:
                }
                if (fileItem.nEncrypt > 0) {
                    
                }
                if (fileBuf == null || len <= 0) {
                    continue;
                }
                File file = new File(strFilePath);
                if (file != null) {
                    try {
                        fout = new FileOutputStream(file);
                        fout.write(fileBuf);
                    } catch (Exception e) {
                        if (fout != null) {
                            try {
                                fout.close();
                            } catch (Exception exception) {
                            }
                            fout = null;
                        }
                        continue;
                    } finally {
                        if (fout != null) {
                            try {
                                fout.close();
                            } catch (Exception exception) {
                            }
                            fout = null;
                        }
                    }
                    
                }
                                
            }
            // The method reports success once the loop ends, whatever happened to individual
            // items.
            ret = 1;
        } while (false);
        return ret;
    }
    
	/**
	 * Gives the offset where file data begins: header length plus the stored index length. It
	 * returns 0 until a header has been loaded.
	 */
	public int GetSEEBHeaderLen() {
		return cHeader != null ? (SEEBFileHeader.GetFileHeaderLen() + cHeader.nIndexDataLen) : 0;
	}
	/**
	 * With a null name, returns the first catalog index that has items. Otherwise it returns the
	 * first chapter index whose first item's name starts with strFileName, ignoring case, and null
	 * if none matches.
	 */
	public SEEBFileIndex GetSEEBIndex(String strFileName) {
		do {
			if (cIndexArrays != null) {
				int nArrayLen = cIndexArrays.size();
				if (nArrayLen > 0) {
					int i = 0;
					for (i = 0; i < nArrayLen; ++i) {
						SEEBFileIndex fileIndex = cIndexArrays.get(i);
						if (fileIndex.cItemArrays == null) {
							continue;
						}
						switch (fileIndex.nIndexType) {
	                    case SEEBIndexType_Catalog:
	                        if (strFileName == null) {
	                        	return fileIndex;
	                        }
	                        break;
	                    case SEEBIndexType_Chapter:
	                        do {
	                            if (strFileName == null || fileIndex.cItemArrays.size() <= 0) {
	                                break;
	                            }
	                            SEEBFileIndexItem fileIndexItem = fileIndex.cItemArrays.get(0);
	                            // Only the first item is tested, and it must have data and a name
	                            // at least as long as the one searched for.
	                            if (fileIndexItem.pItemFileName == null || fileIndexItem.nItemFileDataLen <= 0
	                                    || fileIndexItem.pItemFileName.length() < strFileName.length()) {
	                                break;
	                            }
	                            // Prefix match: searching "c1" matches a first item named
	                            // "C1/page.xhtml".
	                            String strName = fileIndexItem.pItemFileName.substring(0, strFileName.length());
	                            if (strName.compareToIgnoreCase(strFileName) == 0) { // get index
	                            	return fileIndex;
	                            }
	                        } while (false);	                    	                    	
	                    default:
							break;
						}						
					}	
				}				
			}
		}	while (false);
		return null;
	}
	
	/**
	 * Loads the header and index list from strFileName into cHeader and cIndexArrays. The result
	 * is 1 when the index was parsed, regardless of extraction. It then extracts every item into a
	 * directory named after the file without its extension, but only if that directory does not
	 * exist yet. Any exception ends the method, and both files are closed in the finally block.
	 */
	public int OpenSeebFile(String strFileName) {
	    int ret = 0;
        RandomAccessFile rFile = null;
        FileOutputStream out = null;
        try {
        do 
        {
          
            File file = new File(strFileName);
            if (file != null) {
                int j = 0;
                int i = 0;
                int nIndexDataLen = 0;
                int len  = 0;
                
                rFile = new RandomAccessFile(file, "r");
                
                if (cHeader == null) {
                    cHeader = new SEEBFileHeader();
                }
                if (cHeader != null) {
                    
                    len = SEEBFileHeader.GetFileHeaderLen();
                    byte[] hBuf = new byte[len];
                    do {
                        // On a short read the header keeps its earlier values, and the identifier
                        // check below decides whether to go on.
                        if (hBuf != null && rFile.read(hBuf) == len) {
                            cHeader.ReadIndex(hBuf, 0, len);
                        }
                    } while (false);
                    do{
                        // Without a valid identifier and a non-empty index, the method returns 0
                        // and cIndexArrays is neither cleared nor rebuilt.
                        if (cHeader.nFileIdentifier != SEEBFileBook.FILE_IDENTIFIER) {
                            break;
                        }
                        if (!(cHeader.nIndexDataCount > 0 && cHeader.nIndexDataLen > 0)) {
                            break;
                        }
                        nIndexDataLen = cHeader.nIndexDataLen;
                        if (cIndexArrays == null) {
                            cIndexArrays = new ArrayList<SEEBFileIndex>(cHeader.nIndexDataCount);
                        } else {
                            cIndexArrays.clear();
                        }
                        if (cIndexArrays == null) {
                            break;
                        }
                        byte[] indexBuf = new byte[nIndexDataLen];
                        if (indexBuf == null || rFile.read(indexBuf, 0, nIndexDataLen) != nIndexDataLen) {
                            break;
                        }
                        switch (cHeader.nIndexDataCompress) {
                            case SEEBCompressType_Gzip: {
                                    // The local length becomes the decompressed size, which bounds
                                    // parsing; cHeader.nIndexDataLen keeps the on-disk length
                                    // needed for the seek below.
                                    indexBuf = Compress.unGZip(indexBuf);
                                    nIndexDataLen = indexBuf.length;
                                }
                                break;
                            case SEEBCompressType_None:
                            default:
                        }
                        if (indexBuf == null) {
                            break;
                        }
                        
                        len = SEEBFileIndex.GetFileIndexLen();
                        int nOffset = 0;
                        for (i = 0; i < cHeader.nIndexDataCount; ++i) {
                            SEEBFileIndex fileIndex = new SEEBFileIndex();
                            if (fileIndex != null) {
                                // Indexes are packed back to back: the next one starts after the
                                // fixed index length plus the bytes ReadIndex reports.
                                j = fileIndex.ReadIndex(indexBuf, nOffset, nIndexDataLen) + len;
                                nOffset += j;
                                cIndexArrays.add(fileIndex);
                            }
                        }
                        ret  = 1;
                    } while (false);
                }
               
                
                if (cIndexArrays != null) {
                    // "/sd/book.seeb" extracts into "/sd/book/"; a name without "." makes
                    // substring throw, which the outer catch absorbs.
                    String strPath = strFileName.substring(0, strFileName.lastIndexOf(".")) + "/";
                    String strTmpPath = null;
                    File theDir = new File(strPath);
                    do {
                        if (theDir == null) {
                            continue;
                        }
                        if (theDir.exists()) {
                            break;
                        }
                        boolean bFileDir = false;
                        int nLen = cIndexArrays.size();
                        for (i = 0; i < nLen; ++i) {
                            SEEBFileIndex fileIndex = cIndexArrays.get(i);
                            if (fileIndex.cItemArrays == null) {
                                continue;
                            }
                            switch (fileIndex.nIndexType) {
                            case SEEBIndexType_Catalog:
                                // Item names are relative to their source directory, so each index
                                // type restores its own subdirectory.
                                strTmpPath = strPath + CATALOG_DIRNAME + "/";
                                break;
                            case SEEBIndexType_Chapter:
                                strTmpPath = strPath + CHAPTER_DIRNAME + "/";
                                break;
                            default:
                                strTmpPath = strPath;
                                break;
                            }
                            for (j = 0; j < fileIndex.cItemArrays.size(); ++j) {
                                SEEBFileIndexItem fileItem = fileIndex.cItemArrays.get(j);
                                if (fileItem.pItemFileName == null || fileItem.nItemFileDataLen <= 0) {
                                    continue;
                                }
                                String strFilePath = strTmpPath + fileItem.pItemFileName;
                                // Items whose normalized path falls outside their type's directory
                                // are skipped.
                                if (!new File(strFilePath).toPath().normalize().startsWith(new File(strTmpPath).toPath().normalize())) {
                                    continue;
                                }
                                String strDirPath = strFilePath.substring(0, strFilePath.lastIndexOf("/"));
                                theDir = new File(strDirPath);
                                if (theDir == null) {
                                    continue;
                                }
                                bFileDir = theDir.exists();
                                if (!bFileDir) {
                                    bFileDir = theDir.mkdirs();
                                }
                                if (!bFileDir) {
                                    continue;
                                }
                               
                                len = fileItem.nItemFileDataLen;
                                byte[] fileBuf = new byte[len];
                                if (fileBuf == null) {
                                    continue;
                                }                               
                                // File data starts after the header and the stored index block,
                                // and each item's offset is relative to that point.
                                rFile.seek(cHeader.GetFileHeaderLen() 
                                        + cHeader.nIndexDataLen
                                        + fileItem.nItemFileDataOffset);
                                rFile.read(fileBuf);
                                switch (fileItem.nCompress) {
                                case SEEBCompressType_Gzip:
                                    fileBuf = Compress.unGZip(fileBuf);
                                    len = fileBuf.length;
                                    break;
                                case SEEBCompressType_None:
                                default:
                                }
                                if (fileItem.nEncrypt > 0) {
                                    
                                }
                                File outFile = new File(strFilePath);
                                if (outFile != null) {
                                    out = new FileOutputStream(outFile);
                                    out.write(fileBuf);
                                    out.close();
                                    out = null;
                                }
                                                                
                            }
                        }
                        
                    } while (false);
                }
            }           
        } while (false);    
        } catch (Exception e) {
        } finally {
        // Closes the reader and any output file left open when an exception interrupted
        // extraction.
        if (rFile != null) {
            try {
                rFile.close();
            }catch(Exception e) {               
            }
            rFile = null;
        }
        if (out != null) {
            try {
                out.close();
            }catch (Exception e) {
               
            }
            out = null;
        }
        }
        return ret;
	}
	
	/**
	 * Parses the header from the start of cBuf into cHeader and returns 1 when the identifier
	 * matches and the index is non-empty. nLen must be larger than the header length. This must
	 * run before ParserSEEBIndex, which takes its lengths, count and compression flag from
	 * cHeader.
	 */
	public int ParserSEEBHeader(byte[] cBuf, int nLen) {
	    int ret         = 0;
	    int nHeaderLen  = SEEBFileHeader.GetFileHeaderLen();
	    do {
	        if (cBuf == null || nLen <= nHeaderLen) {
	            break;
	        }
	        if (cHeader == null) {
	            cHeader = new SEEBFileHeader();
	        }
	        cHeader.ReadIndex(cBuf, 0, nHeaderLen);
	        if (cHeader.nFileIdentifier == SEEBFileBook.FILE_IDENTIFIER 
	              && (cHeader.nIndexDataCount > 0 && cHeader.nIndexDataLen > 0)) 
	        {
	            ret = 1;
	        }
	    } while(false);
	    return ret;
	}
	
	/**
	 * Rebuilds cIndexArrays from the index block and returns the number of indexes parsed, or 0 on
	 * failure. With bCopy, cBuf is the start of the file and the block is copied out from just
	 * after the header. Without it, cBuf must already be the block itself.
	 */
	public int ParserSEEBIndex(byte[] cBuf, int nLen, boolean bCopy) {
	    
	    int ret         = 0;
	    byte[] buf      = null;
	    int i           = 0;
	    int j           = 0;
	    int nOffset     = 0;
	    do {
	        if (cHeader == null || cBuf == null || nLen < cHeader.nIndexDataLen) {
	            break;
	        }
	        buf = null;            
	        if (bCopy) {	        
	            buf = new byte[cHeader.nIndexDataLen];
	            if (buf != null) {
	                System.arraycopy(cBuf, SEEBFileHeader.GetFileHeaderLen(), buf, 0, cHeader.nIndexDataLen);
	                // After the copy, parsing is bounded by the stored index length rather than
	                // the caller's buffer length.
	                nLen = cHeader.nIndexDataLen;
	            } 
	        } else {
	            buf = cBuf;
	        }            
	        if (buf == null) {
	            break;
	        }
	        if (cIndexArrays == null) {
	            cIndexArrays = new ArrayList<SEEBFileIndex>(cHeader.nIndexDataCount);
	        } else {
	            // The list is emptied before decompression, so a failure below leaves it empty
	            // rather than keeping earlier indexes.
	            cIndexArrays.clear();
	        }
	        if (cIndexArrays == null) {
	            break;
	        }
	        switch (cHeader.nIndexDataCompress) {
	        case SEEBCompressType_Gzip:
	            try {
	                // If unGZip returns null, reading its length throws and is caught; buf is then
	                // null and the method returns 0.
	                buf = Compress.unGZip(buf);
	                nLen = buf.length;
	            } catch (Exception e) {
                }
	            break;
	        case SEEBCompressType_None:
	        default:
	        }
	        if (buf == null) {
	            break;
	        }
	        int len = SEEBFileIndex.GetFileIndexLen();
	        for (i = 0; i < cHeader.nIndexDataCount; ++i) {
	            SEEBFileIndex fileIndex = new SEEBFileIndex();
	            if (fileIndex != null) {
	                j = fileIndex.ReadIndex(buf, nOffset, nLen) + len;
	                nOffset += j;
	                cIndexArrays.add(fileIndex);
	            }
	        }
	        // Equals nIndexDataCount, because one index is added per loop pass.
	        ret = cIndexArrays.size();
	    } while (false);
	    return ret;
	}
	
}
