/*
 * Maps file extensions and conversion-task keys to icons, MIME types, accepted-extension lists and
 * follow-up task menus, and launches the screen that runs a chosen conversion. The static strings
 * hold slash-joined extension lists. getFileImage, getEndName and isYulanType match against these
 * with case-insensitive substring tests, while the private getFileType splits them for exact
 * matches. getImageTextList reads paired title and drawable arrays to offer a file's other tasks,
 * and goToZhuanhuan turns a chosen title, password and path into an Intent carrying the file's
 * metadata as JSON.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfCompressActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfSplitActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToImageActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToWordActivity;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.ImageTextBean;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilesImageManager {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile FilesImageManager mInstance;
    private FilesImageManager(){}

    public static FilesImageManager getInstance(){
        if (mInstance == null){
            synchronized (FilesImageManager.class){
                if (mInstance == null){
                    mInstance = new FilesImageManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Each list is slash-joined with leading dots. The fields are public, static and not final, so
     * changing one alters every lookup below. The extensions .txt, .pdf and .docx appear both in
     * their own list and in book.
     */
    public static String pdf = ".pdf";
    public static String image = ".jpg/.jpeg/.png/.bmp/.wmf/.tif/.gif/.emf/.ico/.heic";
    public static String word = ".doc/.docx/.wps";
    public static String ppt = ".ppt/.pptx/.dps";
    public static String excel = ".xls/.xlsx/.et";
    public static String txt = ".txt";
    /**
     * getFileImage reaches book only for .epub and .mobi, because the pdf, word and txt lists are
     * tested earlier and claim its other extensions.
     */
    public static String book = ".epub/.mobi/.txt/.pdf/.docx";
    public static String cad = ".dwg/.dxf";
    public static String video = ".mp4/.wmv/.avi/.mov/.flv/.m4v/.mkv/.mpg/.rmvb/.3gp";
    public static String html = ".html";

    public static String yasuo = ".zip/.rar/.arj/.gz/.z";

    /**
     * Tests whether each uppercased extension list contains the uppercased type, in the order
     * below, and the first list that matches wins; for example, ".txt" hits txt before book and
     * ".docx" hits word before book. moshi 1 selects the first icon set, and any other value
     * selects the second. An empty type is contained in every list, so it takes the pdf branch; a
     * null type throws on toUpperCase.
     */
    public Drawable getFileImage(Context context, String type, int moshi){
        int imageId;
        if (pdf.toUpperCase().contains(type.toUpperCase())){
            if (moshi == 1){
                imageId = R.drawable.pdf;
            }else{
                imageId = R.drawable.pdf2;
            }
        }else if (image.toUpperCase().contains(type.toUpperCase())){
            if (moshi == 1){
                imageId = R.drawable.jpg;
            }else{
                imageId = R.drawable.jpg2;
            }
        }else if (word.toUpperCase().contains(type.toUpperCase())){
            if (moshi == 1){
                imageId = R.drawable.word;
            }else{
                imageId = R.drawable.word2;
            }
        }else if (ppt.toUpperCase().contains(type.toUpperCase())){
            if (moshi == 1){
                imageId = R.drawable.ppt;
            }else{
                imageId = R.drawable.ppt2;
            }
        }else if (excel.toUpperCase().contains(type.toUpperCase())){
            if (moshi == 1){
                imageId = R.drawable.excel;
            }else{
                imageId = R.drawable.excel2;
            }
        }else if (txt.toUpperCase().contains(type.toUpperCase())){
            // txt and book share the same pair of icons.
            if (moshi == 1){
                imageId = R.drawable.txt;
            }else{
                imageId = R.drawable.book2;
            }
        }else if (book.toUpperCase().contains(type.toUpperCase())){
            if (moshi == 1){
                imageId = R.drawable.txt;
            }else{
                imageId = R.drawable.book2;
            }
        }else if (cad.toUpperCase().contains(type.toUpperCase())){
            if (moshi == 1){
                imageId = R.drawable.cad;
            }else{
                imageId = R.drawable.cad2;
            }
        }else if (video.toUpperCase().contains(type.toUpperCase())){
            if (moshi == 1){
                imageId = R.drawable.video;
            }else{
                imageId = R.drawable.video2;
            }
        }else if (html.toUpperCase().contains(type.toUpperCase())){
            // With a moshi other than 1, html falls back to the weizhi2 icon used for unknown
            // types.
            if (moshi == 1){
                imageId = R.drawable.html;
            }else{
                imageId = R.drawable.weizhi2;
            }
        }else if (yasuo.toUpperCase().contains(type.toUpperCase())){
            // With moshi 1, archives reuse the weizhi icon that unknown types also get.
            if (moshi == 1){
                imageId = R.drawable.weizhi;
            }else{
                imageId = R.drawable.yasuo2;
            }
        }else{
            // Anything that matches no list gets the weizhi pair.
            if (moshi == 1){
                imageId = R.drawable.weizhi;
            }else{
                imageId = R.drawable.weizhi2;
            }
        }

        return ContextCompat.getDrawable(context, imageId);
    }

    /**
     * Returns the uppercased extension list a task key accepts: "wordtopdf" gives
     * ".DOC/.DOCX/.WPS" and "pdfmerge" gives ".PDF". An unknown key leaves the empty string. A
     * null key throws NullPointerException, since switching on a null String does.
     */
    public String getEndName(String type) {
        String end = "";
        switch (type) {
            case "pdftoword":
            case "pdftocad":
            case "pdftoppt":
            case "pdftohtml":
            case "pdftotxt":
            case "pdftoimage":
            case "pdftoexcel":
            case "pdfgetimage":
            case "pdfmerge":
            case "pdfcompress":
            case "pdfchaifen":
            case "pdfdecode":
            case "pdfrotate":
                end = FilesImageManager.pdf.toUpperCase();
                break;

            case "wordtopdf":
            case "wordtoimage":
            case "wordcompress":
                end = FilesImageManager.word.toUpperCase();
                break;

            case "exceltopdf":
            case "exceltoimage":
                end = FilesImageManager.excel.toUpperCase();
                break;

            case "ppttopdf":
            case "ppttoimage":
            case "pptcompress":
                end = FilesImageManager.ppt.toUpperCase();
                break;

            case "txttopdf":
                end = FilesImageManager.txt.toUpperCase();
                break;

            case "xpstopdf":
                end = ".XPS";
                break;
            case "wpstopdf":
                end = ".WPS";
                break;

            case "cadtopdf":
            case "cadtodwf":
            case "cadtoimage":
            case "cadbanben":
                end = FilesImageManager.cad.toUpperCase();
                break;

            case "videocompress":
                end = FilesImageManager.video.toUpperCase();
                break;
            case "fileread":
                // Builds ".PDF/.DOC/.DOCX/.WPS/.PPT/.PPTX/.DPS/.XLS/.XLSX/.ET/.EPUB/.TXT"; unlike
                // isYulanType, this list has no .html.
                StringBuffer allRule = new StringBuffer();
                allRule.append(FilesImageManager.pdf);
                allRule.append("/");
                allRule.append(FilesImageManager.word);
                allRule.append("/");
                allRule.append(FilesImageManager.ppt);
                allRule.append("/");
                allRule.append(FilesImageManager.excel);
                allRule.append("/");
                allRule.append(".epub/.txt");
                end = allRule.toString().toUpperCase();
                break;
            // Each booktoX key accepts the book list minus its own target format; for example,
            // booktopdf leaves out .pdf and booktotxt leaves out .txt.
            case "booktopdf":
                end = ".epub/.mobi/.txt/.docx".toUpperCase();
                break;
            case "booktoword":
                end = ".epub/.mobi/.txt/.pdf".toUpperCase();
                break;
            case "bookgeshi":
                end = FilesImageManager.book.toUpperCase();
                break;
            case "booktotxt":
                end = ".epub/.mobi/.pdf/.docx".toUpperCase();
                break;
        }


        return end;
    }

    /**
     * True only for an exact match with one of these six titles; a null title gives false because
     * equals is called on the literals.
     */
    public boolean isNoYulan(String title){
        return "PDF转Html".equals(title)||
                "PDF转CAD".equals(title)||
                "视频压缩".equals(title)||
                "PDF拆分".equals(title)||
                "CAD转DWF".equals(title)||
                "CAD版本转换".equals(title);
    }

    /**
     * True only for an exact match with one of these five image-producing titles; a null title
     * gives false.
     */
    public boolean isSaveImage(String title){
        return "PDF转图片".equals(title)||
                "PDF图片获取".equals(title)||
                "Word转图片".equals(title)||
                "PPT转图片".equals(title)||
                "Excel转图片".equals(title);
    }


    public String getType(String name){
        String type;
        switch (MyUtils.getFileType(name)){
            case "doc":
                type = "application/msword";
                break;
            case "docx":
                type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                break;
            case "wps":
                type = "application/vnd.ms-works";
                break;

            case "xls":
            case "et"://金山表格
                type = "application/vnd.ms-excel";
                break;
            case "xlsx":
                type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                break;

            case "pdf":
                type = "application/pdf";
                break;
            case "ppt":
            case "dps":
                type = "application/vnd.ms-powerpoint";
                break;

            case "pptx":
                type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                break;

            case "html":
                type = "text/html";
                break;
            case "txt":
            case "epub":
                type = "text/plain";
                break;
            case "z":
                type = "application/x-compress";
                break;
            case "zip":
                type = "application/x-zip-compressed";
                break;

            default:type="*/*";
                break;
        }

        return type;
    }

    //PDF转Word、PDF转Excel、PDF转PPT、PDF转Html、PDF转图片、PDF转TXT、PDF拆分、PDF压缩、
    // PDF解密、PDF图片获取、PDF旋转、PDF转CAD
    private String[] pdfTitleList = {"PDF转Word","PDF转Excel","PDF转PPT", "PDF转Html","PDF转图片","PDF转TXT",
            "PDF拆分","PDF压缩","PDF解密","PDF图片获取","PDF旋转","PDF转CAD"};
    /**
     * Parallel to pdfTitleList: entry i is the icon for title i, so both arrays must keep the same
     * length and order.
     */
    private int[] pdfImageList = {R.drawable.pdftoword2,
            R.drawable.pdftoexcel2,R.drawable.pdftoppt2,
            R.drawable.pdftohtml2,R.drawable.pdftoimage2,
            R.drawable.pdftotxt2,R.drawable.pdfsplit2,
            R.drawable.pdfcompress2,R.drawable.pdfdecode2,
            R.drawable.pdfgetimage2,R.drawable.pdfxuanzhuan2,
            R.drawable.pdftocad2};

    //Word转PDF、Word转图片、Word压缩
    private String[] wordTitleList = {"Word转PDF",
            "Word转图片","Word压缩"};
    /**
     * Paired by index with wordTitleList.
     */
    private int[] wordImageList = {R.drawable.wordtopdf2,
            R.drawable.wordtoimage2,R.drawable.wordcompress2};

    //Excel转PDF、Excel转图片
    private String[] excelTitleList = {"Excel转PDF","Excel转图片"};
    /**
     * Paired by index with excelTitleList.
     */
    private int[] excelImageList = {R.drawable.exceltopdf2,
            R.drawable.exceltoimage2};

    //PPT转PDF、PPT转图片、PPT压缩
    private String[] pptTitleList = {"PPT转PDF","PPT转图片","PPT压缩"};
    /**
     * Paired by index with pptTitleList.
     */
    private int[] pptImageList = {R.drawable.ppttopdf2,
            R.drawable.ppttoimage2,R.drawable.pptcompress2};

    //TXT转PDF
    private String[] txtTitleList = {"TXT转PDF"};
    /**
     * Paired by index with txtTitleList.
     */
    private int[] txtImageList = {R.drawable.txttopdf2};

    //电子书转换
    private String[] bookTitleList = {"转成PDF","转成TXT","转成Word"};
    /**
     * Paired by index with bookTitleList; goToZhuanhuan sends all three of these titles to
     * PdfToWordActivity.
     */
    private int[] bookImageList = {R.drawable.booktopdf2,
            R.drawable.booktotxt2,R.drawable.booktoword2};


    //根据文件类型获取可用的功能，去掉与标题相同的功能
    public List<ImageTextBean> getImageTextList(String title, String fileName){
        // Picks one title/icon array pair from the file's extension and wraps every other title in
        // a new ImageTextBean. For example, title "Word压缩" with "a.docx" yields Word转PDF and
        // Word转图片. An extension matching no branch, such as mobi or jpg, yields an empty list.
        List<ImageTextBean> list = new ArrayList<>();

            // PDF, TXT and EPUB use substring tests on the extension, while word, excel and ppt
            // use the exact list match in getFileType. PDF is tested first, so an extension
            // containing PDF never reaches the later branches.
            if (MyUtils.getFileType(fileName).toUpperCase().contains("PDF")) {
                for (int i = 0; i < pdfTitleList.length; i++) {
                    // Skipping the entry equal to title keeps the current task out of the
                    // follow-up menu; a title from another list removes nothing.
                    if (!pdfTitleList[i].equals(title)) {
                        ImageTextBean bean = new ImageTextBean();
                        bean.setTitle(pdfTitleList[i]);
                        // setUrl receives the drawable resource id at the same index as the title.
                        bean.setUrl(pdfImageList[i]);
                        list.add(bean);
                    }
                }

            }else if (getFileType(fileName).equals("word")){
                for (int i = 0; i < wordTitleList.length; i++) {
                    if (!wordTitleList[i].equals(title)){
                        ImageTextBean bean = new ImageTextBean();
                        bean.setTitle(wordTitleList[i]);
                        bean.setUrl(wordImageList[i]);
                        list.add(bean);
                    }
                }
            } else if (getFileType(fileName).equals("excel")){
                for (int i = 0; i < excelTitleList.length; i++) {
                    if (!excelTitleList[i].equals(title)){
                        ImageTextBean bean = new ImageTextBean();
                        bean.setTitle(excelTitleList[i]);
                        bean.setUrl(excelImageList[i]);
                        list.add(bean);
                    }
                }
            } else if (getFileType(fileName).equals("ppt")){
                for (int i = 0; i < pptTitleList.length; i++) {
                    if (!pptTitleList[i].equals(title)){
                        ImageTextBean bean = new ImageTextBean();
                        bean.setTitle(pptTitleList[i]);
                        bean.setUrl(pptImageList[i]);
                        list.add(bean);
                    }
                }
            } else if (MyUtils.getFileType(fileName).toUpperCase().contains("TXT")) {
                for (int i = 0; i < txtTitleList.length; i++) {
                    if (!txtTitleList[i].equals(title)) {
                        ImageTextBean bean = new ImageTextBean();
                        bean.setTitle(txtTitleList[i]);
                        bean.setUrl(txtImageList[i]);
                        list.add(bean);
                    }
                }
            }else if (MyUtils.getFileType(fileName).toUpperCase().contains("epub".toUpperCase())) {
                for (int i = 0; i < bookTitleList.length; i++) {
                    if (!bookTitleList[i].equals(title)) {
                        ImageTextBean bean = new ImageTextBean();
                        bean.setTitle(bookTitleList[i]);
                        bean.setUrl(bookImageList[i]);
                        list.add(bean);
                    }
                }
            }
        return list;
    }

    /**
     * Returns word, excel or ppt, or an empty string. Each list item is compared with the file's
     * whole extension, dot included; word is tested first.
     */
    private String getFileType(String fileName){
        String type = "";
        // Splitting on "/" keeps each element's leading dot, so ".docx" compares directly against
        // "." plus the extension.
        String[] wordlist = FilesImageManager.word.split("/");
        String[] excellist = FilesImageManager.excel.split("/");
        String[] pptlist = FilesImageManager.ppt.split("/");

        for (int i = 0; i < wordlist.length; i++) {
            // MyUtils.getFileType is called again on each comparison; "a.WPS" becomes ".WPS" and
            // matches ".wps" ignoring case.
            if (wordlist[i].equalsIgnoreCase("."+MyUtils.getFileType(fileName))){
                type = "word";
                break;
            }

        }

        // A later list is scanned only while type is still empty, so the first match stands.
        if (TextUtils.isEmpty(type)){
            for (int i = 0; i < excellist.length; i++) {
                if (excellist[i].equalsIgnoreCase("."+MyUtils.getFileType(fileName))){
                    type = "excel";
                    break;
                }

            }
        }

        if (TextUtils.isEmpty(type)){
            for (int i = 0; i < pptlist.length; i++) {
                if (pptlist[i].equalsIgnoreCase("."+MyUtils.getFileType(fileName))){
                    type = "ppt";
                    break;
                }

            }
        }


        return type;
    }

    /**
     * Copies the file's path, name, modification time and length into a FileInForBean, then starts
     * the activity that matches title, passing the extras title, password and data (the bean as
     * JSON). A title not listed starts nothing. For a file that does not exist, File.lastModified
     * gives 0.
     */
    public void goToZhuanhuan(Context context, String title, String pwd, String filePath){
        File file = new File(filePath);

        FileInForBean bean = new FileInForBean();
        bean.setPath(filePath);
        bean.setName(file.getName());
        bean.setTime(file.lastModified());
        bean.setSize(FileUtils.getLength(file));

        Intent intent = new Intent();
        switch (title){
            case "PDF转Word":
            case "PDF转Excel":
            case "PDF转PPT":
            case "PDF转Html":
            case "PDF转TXT":
            case "PDF转CAD":
            case "Word转PDF":
            case "Excel转PDF":
            case "PPT转PDF":
            case "TXT转PDF":
            case "转成PDF":
            case "转成TXT":
            case "转成Word":
            case "PDF解密":
                // The e-book titles and PDF解密 share PdfToWordActivity with the format conversions;
                // only the title extra distinguishes them in the Intent.
                intent.setClass(context, PdfToWordActivity.class);
                intent.putExtra("title",title);
                intent.putExtra("password",pwd);


                // Gson serialises the bean's fields, so the receiving screen has to read data back
                // into the same FileInForBean shape.
                intent.putExtra("data",new Gson().toJson(bean));



                context.startActivity(intent);
                break;

            case "PDF拆分":
                intent.setClass(context, PdfSplitActivity.class);
                intent.putExtra("title",title);
                intent.putExtra("password",pwd);

                intent.putExtra("data",new Gson().toJson(bean));



                context.startActivity(intent);
                break;
            case "PDF压缩":
            case "Word压缩":
            case "PPT压缩":
                // All three compress titles use one screen, with the title extra telling which
                // source format it is.
                intent.setClass(context, PdfCompressActivity.class);
                intent.putExtra("title",title);
                intent.putExtra("password",pwd);


                intent.putExtra("data",new Gson().toJson(bean));



                context.startActivity(intent);
                break;
            // PDF旋转 also goes to the image screen, although it is not one of the isSaveImage
            // titles.
            case "PDF转图片":
            case "PDF图片获取":
            case "PDF旋转":
            case "Word转图片":
            case "Excel转图片":
            case "PPT转图片":
                intent.setClass(context, PdfToImageActivity.class);
                intent.putExtra("title",title);
                intent.putExtra("password",pwd);


                intent.putExtra("data",new Gson().toJson(bean));



                context.startActivity(intent);
                break;
        }
    }

    //判断该后缀的文件是否能预览
    public boolean isYulanType(String end){
        // Joins the pdf, word, ppt, excel and html lists plus .epub and .txt, then tests whether
        // the uppercased string contains end; ".docx" or "docx" gives true and ".mobi" gives
        // false. Because this is a substring test, an empty end returns true and a null end
        // throws.
        StringBuffer allRule = new StringBuffer();
        allRule.append(FilesImageManager.pdf);
        allRule.append("/");
        allRule.append(FilesImageManager.word);
        allRule.append("/");
        allRule.append(FilesImageManager.ppt);
        allRule.append("/");
        allRule.append(FilesImageManager.excel);
        allRule.append("/");
        allRule.append(FilesImageManager.html);
        allRule.append("/");
        allRule.append(".epub/.txt");

        return allRule.toString().toUpperCase().contains(end.toUpperCase());
    }
}
