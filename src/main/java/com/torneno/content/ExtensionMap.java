/*
 * Maps file extensions to a display name and two icon paths. A static block fills one shared
 * HashMap when the class loads, addExtension puts entries into it, and the two getExtensionInfo
 * methods read from it. For any extension not found, a generic entry is built. The entries
 * returned are the stored objects themselves, so changing one through its setters changes later
 * lookups for that extension.
 */
package com.torneno.content;

import com.torneno.suiteapi.knowledge.Document;

import java.util.HashMap;
import java.util.Map;

public class ExtensionMap { 
  
  /**
   * Raw-typed map from extension string to ExtensionInfo, which is why lookups cast. It must be
   * declared before the static block: static initializers run in textual order, and otherwise the
   * block would call put on a null map.
   */
  static private Map _extensionNamesMap = new HashMap();
  
  static {
    // Keys are lower case and matched exactly, so a lookup of "PDF" misses the "pdf" entry and
    // falls back to a generic entry named "PDF File".
    addExtension("doc",   "MS Word",            "img/menu_link_doc.gif",    "img/menu_link_doc_sc.gif");    
    // Several extensions share a name and icons; for example, doc and docx both give "MS Word"
    // with the doc icons.
    addExtension("docx",   "MS Word",            "img/menu_link_doc.gif",    "img/menu_link_doc_sc.gif");    
    addExtension("pdf",   "Adobe Acrobat",      "img/menu_link_pdf.gif",    "img/menu_link_pdf_sc.gif");
    addExtension("arf",   "Appian Report File", "img/menu_link_report.gif", "img/menu_link_report_sc.gif");
    addExtension("zip",   "Zip Archive",        "img/menu_link_zip.gif",    "img/menu_link_zip_sc.gif");
    addExtension("xls",   "MS Excel",           "img/menu_link_xls.gif",    "img/menu_link_xls_sc.gif");
    addExtension("xlsx",   "MS Excel",           "img/menu_link_xls.gif",    "img/menu_link_xls_sc.gif");
    addExtension("txt",   "Text",               "img/menu_link_txt.gif",    "img/menu_link_txt_sc.gif");
    addExtension("ppt",   "MS Powerpoint",      "img/menu_link_ppt.gif",    "img/menu_link_ppt_sc.gif");
    addExtension("pptx",   "MS Powerpoint",      "img/menu_link_ppt.gif",    "img/menu_link_ppt_sc.gif");
    addExtension("java",  "Java Source",        "img/menu_link_java.gif",   "img/menu_link_java_sc.gif");
    addExtension("bat",   "Batch File",         "img/menu_link_bat.gif",    "img/menu_link_bat_sc.gif");
    addExtension("exe",   "Executable",         "img/menu_link_exe.gif",    "img/menu_link_exe_sc.gif");
    addExtension("com",   "Command File",       "img/menu_link_com.gif",    "img/menu_link_com_sc.gif");
    addExtension("ie",    "Internet Explorer",  "img/menu_link_ie.gif",     "img/menu_link_ie_sc.gif");
    addExtension("htm",   "HTML",               "img/menu_link_htm.gif",    "img/menu_link_htm_sc.gif");
    addExtension("html",  "HTML",               "img/menu_link_htm.gif",    "img/menu_link_htm_sc.gif");
    addExtension("css",  "Stylesheet",          "img/menu_link_img.gif",    "img/menu_link_img_sc.gif");
    addExtension("ini",   "System Config",      "img/menu_link_ini.gif",    "img/menu_link_ini_sc.gif");
    addExtension("mdb",   "MS Access",          "img/menu_link_mdb.gif",    "img/menu_link_mdb_sc.gif");
    addExtension("mp3",   "MP3 Audio",          "img/menu_link_music.gif",  "img/menu_link_music_sc.gif");
    addExtension("wav",   "WAV Audio",          "img/menu_link_music.gif",  "img/menu_link_music_sc.gif");
    addExtension("tif",   "TIF Image",          "img/menu_link_img.gif",    "img/menu_link_img_sc.gif");
    addExtension("png",   "PNG Image",          "img/menu_link_img.gif",    "img/menu_link_img_sc.gif");
    addExtension("jpg",   "JPEG Image",         "img/menu_link_img.gif",    "img/menu_link_img_sc.gif");
    addExtension("jpeg",  "JPEG Image",         "img/menu_link_img.gif",    "img/menu_link_img_sc.gif");
    addExtension("gif",   "GIF Image",          "img/menu_link_img.gif",    "img/menu_link_img_sc.gif");
    addExtension("bmp",   "Bitmap Image",       "img/menu_link_img.gif",    "img/menu_link_img_sc.gif");
    addExtension("unk",   "Unknown",            "img/menu_link_unk.gif",    "img/menu_link_unk_sc.gif");
    addExtension("aff",   "Appian Form Format", "img/menu_link_aff.gif",    "img/menu_link_aff_sc.gif");
    // HashMap accepts a null key, so a document with no extension resolves to this Unknown entry;
    // without it, the fallback below would call toUpperCase on null and throw a
    // NullPointerException.
    addExtension(null,    "Unknown",            "img/menu_link_unk.gif",    "img/menu_link_unk_sc.gif");
  }
  
  /**
   * Plain mutable holder for an extension, its display name and two image paths; the no-argument
   * constructor leaves all four null.
   */
  static public class ExtensionInfo {
    private String _extension;
    private String _name;
    private String _img1;
    private String _img2;
    
    public ExtensionInfo( ) {
    }
    
    public ExtensionInfo( String extension_, String name_, String img1_, String img2_ ) {
      _extension = extension_;
      _name = name_;
      _img1 = img1_;
      _img2 = img2_;
    }
    
    public String getExtension( ) {
      return _extension;
    }
    
    public void setExtension( String extension_ ) {
      _extension = extension_;
    }

    public String getImg1( ) {
      return _img1;
    }
    
    public void setImg1( String img1_ ) {
      _img1 = img1_;
    }
    
    public String getImg2( ) {
      return _img2;
    }
    
    public void setImg2( String img2_ ) {
      _img2 = img2_;
    }

    public String getName( ) {
      return _name;
    }
    
    public void setName( String name_ ) {
      _name = name_;
    }
  }
  
  /**
   * put replaces any existing entry for the same key, so calling this with "pdf" after class load
   * overrides the built-in entry for all later lookups.
   */
  static public void addExtension( String extension_, String name_, String img1_, String img2_ ) {
    ExtensionInfo extensionInfo = new ExtensionInfo( extension_, name_, img1_, img2_ );
    _extensionNamesMap.put( extension_, extensionInfo );
  }

  /**
   * Delegates on the document's extension string, so every matching rule of the string form
   * applies; a null document throws a NullPointerException.
   */
  static public ExtensionInfo getExtensionInfo( Document doc_ ) {
    String extension = doc_.getExtension( );
    return getExtensionInfo( extension );
  }
  
  static public ExtensionInfo getExtensionInfo( String extension_ ) {
    ExtensionInfo ei = (ExtensionInfo)_extensionNamesMap.get( extension_ );
    // An unknown extension gets a fresh object on each call, and that object is not added to the
    // map; for "rtf" the result has the name "RTF File" and the default icon paths.
    if ( ei == null ) {
      // if we have a new extension thats not defined above, still return a name and default image
      ei = new ExtensionInfo( extension_, 
        extension_.toUpperCase( ) + " File", 
        "img/menu_link_default.gif", 
        "img/menu_link_default_sc.gif" );
    }
    return ei;
  }

}
