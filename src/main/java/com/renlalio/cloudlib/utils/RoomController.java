/*
 * Keeps a per-customer index of rooms and their photo and xtd files as an XML room list on disk,
 * and provides static helpers that read, write and upload customer XML. The constructor resolves
 * the customer folder and loads the list into the rooms field. Methods that work on the list
 * reload that field if it is null, change it in memory, then call saveRoomList, which rewrites the
 * whole file through writeXML. getRoomList(String, String) parses that file back using the same
 * element layout. Each file entry carries a status code from the PS_ constants, and the counters,
 * filters and delete methods all branch on those codes.
 */
package com.renlalio.cloudlib.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.TaskActivity;
import com.renlalio.cloudlib.activity.TempCustomerActivity;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.cloudlib.bean.Room;
import com.renlalio.cloudlib.db.PhotoDB;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlib.utils.RoomController.Rooms.NRoom;
import com.renlalio.cloudlib.utils.RoomController.Rooms.NRoom.NFile;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.StringMessageHandler;
import com.renlalio.common.utils.ZipUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * IO控制器
 */
public class RoomController {

    /**
     * In-memory copy of the room list, set in the constructor and reloaded from disk by methods
     * that find it null. Changes reach the file only through saveRoomList.
     */
    private Rooms rooms;
    private String cid;//客户ID
    /**
     * Customer folder: the temp root or the current user's room path, plus the customer id. Room
     * subfolders named by room_id, the room list file, ver.property and backups all live here.
     */
    private String FILE_PATH;//文件全路径
    private String FILE_NAME;//room-list名称
    /**
     * Read by getOldVersion from the customer folder; buildIndex copies its content into the
     * list's version.
     */
    String versionFile = "ver.property";//版本属性
    /**
     * File status codes kept in NFile.status: "3" is not uploaded, "4" is not uploaded and then
     * deleted, and "5" is uploaded and then deleted. "0" and "1" are both treated as uploaded by
     * the counters and getPhotoStatus. Deleted entries stay in the list, so their status survives
     * a save.
     */
    public static String PS_UNUPLOAD = "3";
    public static String PS_UNUPLOAD_DELETE = "4";
    public static String PS_UPLOAD_DELETE = "5";
    public static String PS_FIRST = "0";
    public static String PS_MUTIPLE = "1";

    /**
     * isTemp picks the temporary root instead of the current user's room path. Example: cid "abc"
     * gives the file name "abc.roomlist.xml" inside the folder "<root>/abc". The list is loaded at
     * once, so an absent file yields an empty Rooms with version "0".
     */
    public RoomController(String cid, boolean isTemp) {
        this.cid = cid;
        FILE_NAME = cid + ".roomlist.xml";
        if (isTemp) {
            FILE_PATH = FileUtil.getTempRootPath() + "/" + cid;
        } else {
            FILE_PATH = FileUtil.getCuurentUserRoomPath() + "/" + cid;
        }
        rooms = getRoomList();
    }

    /**
     * 检测是否有未上传的图片和xtd
     *
     * @return
     */
    public boolean checkUnupload() {
        //加载到内存
        if (rooms == null) {
            rooms = getRoomList();
        }
        //判断内存中是否存在
        if (rooms.nRooms != null && rooms.nRooms.size() > 0) {
            // Returns true at the first file in any room whose status is PS_UNUPLOAD. Room status
            // is not checked, only file status.
            for (NRoom nr : rooms.nRooms) {
                if (nr.resource != null && nr.resource.size() > 0) {
                    for (NFile nf : nr.resource) {
                        if (RoomController.PS_UNUPLOAD.equals(nf.status)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * 判断全部是否删除
     *
     * @return
     */
    public boolean checkDelAll() {
        //加载到内存
        if (rooms == null) {
            rooms = getRoomList();
        }
        // Returns false as soon as one room has status "0" (active). An empty or missing list
        // counts as all deleted and returns true.
        if (rooms.nRooms != null && rooms.nRooms.size() > 0) {
            for (NRoom nr : rooms.nRooms) {
                if (!"0".equals(nr.room_status)) {
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    //构建index
    public boolean buildIndex() {

        // Builds the index only when the room-list file is absent on disk. An existing file is
        // left as it is and false is returned.
        if (!isExistRoomListFile()) {
            return buildIndex(true);
        }

        return false;
    }

    /**
     * 创建索引(room-list.xml文件和roomhandler生成的索引同步)
     *
     * @param reBuid 是否重建
     */
    public boolean buildIndex(boolean reBuid) {
        // If reBuid is false or cid is null, the method returns false without touching the list or
        // the disk.
        if (reBuid && cid != null) {
            System.out.println("建立room-list索引文件");
            int nYfCid;
            try {
                // Ids longer than 10 characters drop their first four characters before parsing;
                // for example, "ABCD12345678" parses as 12345678. A non-numeric id ends the
                // rebuild with false before anything is changed.
                if (cid.length() > 10) {
                    nYfCid = Integer.parseInt(cid.substring(4));
                } else {
                    nYfCid = Integer.parseInt(cid);
                }

            } catch (NumberFormatException e) {
                return false;
            }
            //获取已上传过图片信息
            Map<?, ?> map = PhotoDB.getInstance().getMapConfig(nYfCid);
            //获取现有的图片和录制的xtd信息
            if (rooms == null)
                rooms = getRoomList();
            // The version comes from ver.property, not from any previously loaded list.
            rooms.version = getOldVersion();
            rooms.customer_id = cid;
            // Rooms returned by RoomHandler for every key are appended to the loaded list.
            // Existing entries are neither cleared nor checked for the same room_id.
            Map<String, List<Room>> roomMap = RoomHandler.getAllRooms(FILE_PATH);

            for (String key : roomMap.keySet()) {
                List<Room> roomList = roomMap.get(key);
                if (roomList == null || roomList.size() <= 0) {
                    continue;
                }
                if (rooms.nRooms == null) {
                    rooms.nRooms = new ArrayList<NRoom>();
                }
                for (Room room : roomList) {
                    NRoom nr = new NRoom();
                    nr.room_id = room.getRoomId();
                    nr.room_name = room.getName();
                    nr.room_style = room.getRoomType();
                    nr.room_type = room.getTypeId();
                    nr.room_status = "0";

                    // Each room's folder is scanned with PhotoFilter. A file counts as uploaded
                    // (PS_FIRST) only when the PhotoDB map holds its absolute path with the string
                    // value "true"; otherwise it is PS_UNUPLOAD.
                    File rPath = new File(FILE_PATH + "/" + nr.room_id);
                    if (rPath.exists()) {
                        File[] files = rPath.listFiles(PhotoFilter);
                        if (files != null && files.length > 0) {
                            nr.resource = new ArrayList<NFile>();
                            NFile file;
                            for (File f : files) {
                                file = new NFile();
                                file.setPath(f.getAbsolutePath());
                                if (map.containsKey(file.getPath()) && "true".equals(map.get(file.getPath()))) {
                                    file.status = PS_FIRST;
                                } else {
                                    file.status = PS_UNUPLOAD;
                                }
                                nr.resource.add(file);
                            }
                        }
                    }

                    rooms.nRooms.add(nr);
                }
            }
            // The rebuilt list is written out at once, so a later buildIndex() finds the file and
            // skips rebuilding.
            saveRoomList(rooms);//建立索引后保存到磁盘
            return true;
        }
        return false;
    }

    /**
     * 判断是否存在下载或上传的room_list文件
     *
     * @return
     */
    private boolean isExistRoomListFile() {
        // Only existence is checked; the content is not parsed.
        File file = new File(FILE_PATH, FILE_NAME);
        return file.exists();
    }

    /**
     * 数据自动恢复
     *
     * @return mapValue [0]房间数量;[1]图片与xtd数量;
     */
    public int[] dataRecovery() {
        //加载到内存
        if (rooms == null) {
            rooms = getRoomList();
        }
        // First pass: each subfolder of the customer folder becomes a room keyed by its folder
        // name. A folder whose id is already listed only gets its unlisted files added; otherwise
        // a placeholder room is added and counted. The MeasureClarificaiton folder and plain files
        // are skipped.
        File root = new File(FILE_PATH);
        int changedRoom = 0, changedPhoto = 0;
        if (root.exists()) {
            File[] roomFile = root.listFiles();
            if (roomFile != null && roomFile.length > 0) {

                if (rooms.nRooms == null) {
                    rooms.nRooms = new ArrayList<NRoom>();
                }

                for (File rf : roomFile) {
                    if (!rf.isDirectory() || "MeasureClarificaiton".equals(rf.getName())) {
                        continue;
                    }
                    NRoom room = new NRoom();
                    room.room_id = rf.getName();
                    // Placeholder type, style and localized name are used for rooms rebuilt from
                    // folders alone.
                    room.room_type = "73";
                    room.room_style = "0";
                    room.room_name = Global.globalContext.getString(R.string.RoomController_0);
                    //判断是否存在同样的房间，存在则合并，否则添加
                    Object[] extValue = isExistRoom(rooms.nRooms, room);
                    if ((Boolean) extValue[0]) {//存在
                        // addPhoto2Room returns the running count, so the counter is threaded
                        // through it rather than reset per room.
                        changedPhoto = addPhoto2Room(rooms.nRooms.get((Integer) extValue[1]), rf, changedPhoto);
                    } else {
                        rooms.nRooms.add(room);
                        changedRoom = changedRoom + 1;
                        changedPhoto = addPhoto2Room(room, rf, changedPhoto);
                    }
                }

            }
        }


        // Second pass over all rooms, including ones just added: deleted rooms (status "1") are
        // restored to "0" and counted, and entries are reconciled with the files on disk.
        if (rooms.nRooms != null && rooms.nRooms.size() > 0) {
            for (NRoom room : rooms.nRooms) {
                if ("1".equals(room.room_status)) {
                    room.room_status = "0";
                    changedRoom = changedRoom + 1;
                }
                if (room.resource != null && room.resource.size() > 0) {
                    List<NFile> files = new ArrayList<NFile>();
                    for (NFile nf : room.resource) {
                        File file = new File(nf.path);
                        //判断文件是否存在
                        if (file.exists() && file.length() != 0) {
                            // A file that still exists with content but is marked deleted or
                            // PS_FIRST is reset to PS_UNUPLOAD, so it is uploaded again. Each
                            // reset counts as a changed photo.
                            if (RoomController.PS_UNUPLOAD_DELETE.equals(nf.status)
                                    || RoomController.PS_UPLOAD_DELETE.equals(nf.status)
                                    || RoomController.PS_FIRST.equals(nf.status)
                                    ) {
                                //说明上传后，被删除过图片,照片依然自动合并到现场，更新状态
                                changedPhoto = changedPhoto + 1;
                                nf.status = RoomController.PS_UNUPLOAD;
                            }
                        } else {
                            // Entries whose file is missing or empty are collected and removed
                            // after the loop, because removing from the list while iterating it
                            // would throw ConcurrentModificationException.
                            files.add(nf);
                            // length() is also 0 for a missing file, so delete is then called on a
                            // path that does not exist, which has no effect.
                            if (file.length() == 0) {//删除
                                file.delete();
                            }
                        }
                    }
                    if (files.size() > 0) {
                        room.resource.removeAll(files);
                    }
                }
            }
            // The list is saved only when non-empty. The result is {rooms added or restored,
            // photos added or reset}. Example: one new folder with two photos plus one restored
            // room gives {2, 2}.
            saveRoomList(rooms);
        }
        return new int[]{changedRoom, changedPhoto};
    }

    /**
     * 把文件保存到现场中
     *
     * @param room
     * @param path
     * @return
     */
    private int addPhoto2Room(NRoom room, File path, int changedPhoto) {
        // Adds each filtered file in the folder whose absolute path is not yet in the room. It
        // gets type "1" when DrawUtil reports an xtd file and "4" otherwise, and status
        // PS_UNUPLOAD. Returns changedPhoto plus the number added.
        if (path.exists()) {
            File[] photoFiles = path.listFiles(PhotoFilter);
            if (photoFiles != null && photoFiles.length > 0) {
                if (room.resource == null) {
                    room.resource = new ArrayList<NFile>();
                }
                for (File pf : photoFiles) {
                    String photoName = pf.getAbsolutePath();
                    if (!isExistFile(room, photoName)) {
                        changedPhoto = changedPhoto + 1;
                        NFile nFile = new NFile();
                        if (DrawUtil.isXtdFile(photoName, false)) {//xtd文件
                            nFile.type = "1";
                        } else {//普通照片
                            nFile.type = "4";
                        }
                        nFile.path = pf.getAbsolutePath();
                        nFile.status = RoomController.PS_UNUPLOAD;
                        room.resource.add(nFile);
                    }
                }
            }
        }
        return changedPhoto;
    }

    /**
     * 图片格式过滤器
     */
    FileFilter PhotoFilter = new FileFilter() {//过滤图片
        @Override
        public boolean accept(File file) {
            String path = file.getAbsolutePath();
            // Matching uses the case-sensitive suffix of the absolute path, so ".JPG" or ".jpeg"
            // files are not picked up.
            if (path.endsWith(".png")
                    || path.endsWith(".jpg")
                    || path.endsWith(".xtd")
                    ) {
                return true;
            }
            return false;
        }
    };

    /**
     * 解析客户信息xml
     *
     * @return
     */
    public static Customer parseXML2Customer(String customerJsonPath) {
        Customer customer = null;
        // Empty content from the file yields null. A parse or IO error also yields null, after the
        // stack trace is printed.
        String xmlString = FileUtil.getFromLocal(customerJsonPath);
        if (xmlString == null || "".equals(xmlString)) {
            return customer;
        }
        try {
            customer = new Customer();
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = pullParserFactory.newPullParser();
            xmlParser.setInput(new StringReader(xmlString));
            // Only the listed tags are copied; others such as username or shopname are skipped.
            // nextText reads the text and leaves the parser on the matching end tag, so the
            // following next() moves past it.
            int eventType = xmlParser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("customer_id".equals(xmlParser.getName())) {
                        customer.setCid(xmlParser.nextText());
                    } else if ("cname".equals(xmlParser.getName())) {
                        customer.setCname(xmlParser.nextText());
                    } else if ("csex".equals(xmlParser.getName())) {
                        customer.setCsex(xmlParser.nextText());
                    } else if ("ctel".equals(xmlParser.getName())) {
                        customer.setCtel(xmlParser.nextText());
                    } else if ("caddr".equals(xmlParser.getName())) {
                        customer.setCaddr(xmlParser.nextText());
                    } else if ("loupan".equals(xmlParser.getName())) {
                        customer.setLoupan(xmlParser.nextText());
                    } else if ("gps".equals(xmlParser.getName())) {
                        customer.setGps(xmlParser.nextText());
                    } else if ("cstatus".equals(xmlParser.getName())) {
                        customer.setCstatus(xmlParser.nextText());
                    }
                }
                eventType = xmlParser.next();
            }
            return customer;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建客户信息Xml
     */
    public static void createCustomerXML(Customer customer, boolean isTemp) {
        String basePath = FileUtil.getCuurentUserCustomerPath();
        if (isTemp) {
            basePath = FileUtil.getTempRootPath();
        }
        String fileName = customer.getCid() + ".xml";
        File file = new File(basePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        // The element order here matches what parseXML2Customer reads and what writeCustomerXML
        // emits. shopname and ccomment are always written empty.
        StringBuffer customerSB = new StringBuffer();
        if (customer != null) {
            String userName = YFConfig.instance().get("userName", "");
            customerSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
            customerSB.append("<mobileapi>");
            // Values are XML-escaped before they are appended.
            customerSB.append("<customer_id>").append(escapeXml(customer.getCid())).append("</customer_id>");
            customerSB.append("<username>").append(escapeXml(userName)).append("</username>");
            customerSB.append("<shopname>").append("").append("</shopname>");
            customerSB.append("<cname>").append(escapeXml(customer.getCname())).append("</cname>");
            customerSB.append("<csex>").append(escapeXml(customer.getCsex())).append("</csex>");
            customerSB.append("<ctel>").append(escapeXml(customer.getCtel())).append("</ctel>");
            customerSB.append("<caddr>").append(escapeXml(customer.getCaddr())).append("</caddr>");
            customerSB.append("<loupan>").append(escapeXml(customer.getLoupan())).append("</loupan>");
            customerSB.append("<gps>").append(escapeXml(customer.getGps())).append("</gps>");
            customerSB.append("<cstatus>").append(escapeXml(customer.getCstatus())).append("</cstatus>");
            customerSB.append("<ccomment>").append("").append("</ccomment>");
            customerSB.append("</mobileapi>");
            FileUtil.save2Local(customerSB.toString(), basePath, fileName, false);
        }
    }

    /**
     * TextUtils.htmlEncode replaces ampersands, angle brackets and quote characters with entities,
     * so text put into the hand-built XML cannot open or close tags.
     */
    private static String escapeXml(String s) {
        return s == null ? null : TextUtils.htmlEncode(s);
    }

    /**
     * Returns customer XML already saved on disk without rebuilding it. Otherwise it builds the
     * XML from the customer found by getCustomer, saves it and returns it. An unknown customer
     * returns an empty string and writes nothing.
     */
    public static String createCustomerXML(String customerId, boolean isTemp) {
        String basePath = FileUtil.getCuurentUserCustomerPath();
        if (isTemp) {
            basePath = FileUtil.getTempRootPath();
        }
        String fileName = customerId + ".xml";
        File file = new File(basePath);

        if (!file.exists()) {
            file.mkdirs();
        }
        String xmlLocal = FileUtil.getFromLocal(basePath, fileName);
        if (xmlLocal != null) {
            return xmlLocal;
        }
        Customer customer = RoomController.getCustomer(customerId);
        StringBuffer customerSB = new StringBuffer();
        if (customer != null) {
            String userName = YFConfig.instance().get("userName", "");
            customerSB.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
            customerSB.append("<mobileapi>");
            customerSB.append("<customer_id>").append(escapeXml(customer.getCid())).append("</customer_id>");
            customerSB.append("<username>").append(escapeXml(userName)).append("</username>");
            customerSB.append("<shopname>").append("").append("</shopname>");
            customerSB.append("<cname>").append(escapeXml(customer.getCname())).append("</cname>");
            customerSB.append("<csex>").append(escapeXml(customer.getCsex())).append("</csex>");
            customerSB.append("<ctel>").append(escapeXml(customer.getCtel())).append("</ctel>");
            customerSB.append("<caddr>").append(escapeXml(customer.getCaddr())).append("</caddr>");
            customerSB.append("<loupan>").append(escapeXml(customer.getLoupan())).append("</loupan>");
            customerSB.append("<gps>").append(escapeXml(customer.getGps())).append("</gps>");
            customerSB.append("<cstatus>").append(escapeXml(customer.getCstatus())).append("</cstatus>");
            customerSB.append("<ccomment>").append("").append("</ccomment>");
            customerSB.append("</mobileapi>");
            FileUtil.save2Local(customerSB.toString(), basePath, fileName, false);
        }
        return customerSB.toString();
    }


    /**
     * 上传客户数据
     */
    public static void uploadCustomer(String customerId, boolean isTemp) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        StringEntity httpEntity = null;
        // An empty string means there was neither cached XML nor a matching customer, so nothing
        // is posted.
        String msg = RoomController.createCustomerXML(customerId, isTemp);
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        try {
            // The body is encoded as UTF-8 to match the encoding in the XML prolog and the content
            // type passed below.
            httpEntity = new StringEntity(msg, "UTF-8");
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            httpEntity = null;
        }
        // The target URL comes from configuration under Key.KEY_URL_UPLOAD_CUSTOMER. The success
        // handler only defers to StringMessageHandler's own onSuccess, and no outcome is returned
        // to the caller.
        String url = YFConfig.instance().get(Key.KEY_URL_UPLOAD_CUSTOMER, "");
        httpClient.post(RoomController.class.getSimpleName(), url, httpEntity, "text/xml;charset=utf-8", new StringMessageHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
            }

        });
    }

    /**
     * 生成xml
     *
     * @param bw
     * @throws Exception
     */
    public static void writeCustomerXML(Customer customer, BufferedWriter bw) throws Exception {
        //用户名
        String userName = YFConfig.instance().get("userName", "");


        // Uses the same element layout as the string builders above, but goes through
        // XmlSerializer, which escapes text itself. startDocument with true writes
        // standalone="yes".
        XmlSerializer xmlSerializer = Xml.newSerializer();
        xmlSerializer.setOutput(bw);
        xmlSerializer.startDocument("utf-8", true);
        xmlSerializer.startTag(null, "mobileapi");


        xmlSerializer.startTag(null, "customer_id");
        xmlSerializer.text(customer.getCid());
        xmlSerializer.endTag(null, "customer_id");

        xmlSerializer.startTag(null, "username");
        xmlSerializer.text(userName);
        xmlSerializer.endTag(null, "username");

        xmlSerializer.startTag(null, "shopname");
        xmlSerializer.text("");
        xmlSerializer.endTag(null, "shopname");

        xmlSerializer.startTag(null, "cname");
        xmlSerializer.text(customer.getCname());
        xmlSerializer.endTag(null, "cname");

        xmlSerializer.startTag(null, "csex");
        xmlSerializer.text(customer.getCsex());
        xmlSerializer.endTag(null, "csex");

        xmlSerializer.startTag(null, "ctel");
        xmlSerializer.text(customer.getCtel());
        xmlSerializer.endTag(null, "ctel");

        xmlSerializer.startTag(null, "caddr");
        xmlSerializer.text(customer.getCaddr());
        xmlSerializer.endTag(null, "caddr");

        xmlSerializer.startTag(null, "loupan");
        xmlSerializer.text(customer.getLoupan());
        xmlSerializer.endTag(null, "loupan");

        xmlSerializer.startTag(null, "gps");
        xmlSerializer.text(customer.getGps());
        xmlSerializer.endTag(null, "gps");


        xmlSerializer.startTag(null, "cstatus");
        xmlSerializer.text(customer.getCstatus());
        xmlSerializer.endTag(null, "cstatus");


        xmlSerializer.startTag(null, "ccomment");
        xmlSerializer.text("");
        xmlSerializer.endTag(null, "ccomment");

        xmlSerializer.endTag(null, "mobileapi");
        xmlSerializer.endDocument();
    }


    /**
     * 生成xml
     *
     * @param rooms
     * @param bw
     * @throws Exception
     */
    private void writeXML(Rooms rooms, BufferedWriter bw) throws Exception {
        // Writes the layout that getRoomList(String, String) parses: a room_list root with
        // customer_id, version and create_time attributes, then a report element, then one room
        // element per entry. Each room has fixed child elements and a resource element holding
        // file elements. Null version, created_by and room_status are written as "0" and other
        // null fields as empty text, so a reload gets these back as values rather than null.
        XmlSerializer xmlSerializer = Xml.newSerializer();
        xmlSerializer.setOutput(bw);
        xmlSerializer.startDocument("utf-8", true);
        xmlSerializer.startTag(null, "room_list");
        //客户ID
        xmlSerializer.attribute(null, "customer_id", Rooms.customer_id);
        //客户信息版本
        String vision = rooms.version != null ? rooms.version : "0";
        xmlSerializer.attribute(null, "version", vision);
        //创建时间
        xmlSerializer.attribute(null, "create_time", rooms.create_time);
        //报告
        xmlSerializer.startTag(null, "report");
        String report = rooms.report != null ? rooms.report : "";
        xmlSerializer.text(report);
        xmlSerializer.endTag(null, "report");
        //房间集合
        if (rooms != null && rooms.nRooms != null && rooms.nRooms.size() > 0) {
            for (NRoom nRoom : rooms.nRooms) {
                xmlSerializer.startTag(null, "room");
                //房间id
                xmlSerializer.startTag(null, "room_id");
                String room_id = nRoom.room_id != null ? nRoom.room_id : "";
                xmlSerializer.text(room_id);
                xmlSerializer.endTag(null, "room_id");
                //房间name
                xmlSerializer.startTag(null, "room_name");
                String room_name = nRoom.room_name != null ? nRoom.room_name : "";
                xmlSerializer.text(room_name);
                xmlSerializer.endTag(null, "room_name");
                //room_type
                xmlSerializer.startTag(null, "room_type");
                String room_type = nRoom.room_type != null ? nRoom.room_type : "";
                xmlSerializer.text(room_type);
                xmlSerializer.endTag(null, "room_type");
                //风格
                xmlSerializer.startTag(null, "room_style");
                String room_style = nRoom.room_style != null ? nRoom.room_style : "";
                xmlSerializer.text(room_style);
                xmlSerializer.endTag(null, "room_style");
                //创建者
                xmlSerializer.startTag(null, "created_by");
                String created_by = nRoom.created_by != null ? nRoom.created_by : "0";
                xmlSerializer.text(created_by);
                xmlSerializer.endTag(null, "created_by");
                //更新时间
                xmlSerializer.startTag(null, "update_time");
                String update_time = nRoom.update_time != null ? nRoom.update_time : "";
                xmlSerializer.text(update_time);
                xmlSerializer.endTag(null, "update_time");
                //房间状态
                xmlSerializer.startTag(null, "room_status");
                String room_status = nRoom.room_status != null ? nRoom.room_status : "0";
                xmlSerializer.text(room_status);
                xmlSerializer.endTag(null, "room_status");
                //资源列表
                xmlSerializer.startTag(null, "resource");
                // The resource element is written even when empty, so a room without files comes
                // back with an empty list on reload rather than null.
                if (nRoom.resource != null && nRoom.resource.size() > 0) {
                    for (NFile file : nRoom.resource) {
                        xmlSerializer.startTag(null, "file");
                        //类型
                        String fileType = file.type != null ? file.type : "";
                        xmlSerializer.attribute(null, "type", fileType);
                        //hash
                        String fileMd5 = file.md5 != null ? file.md5 : "";
                        xmlSerializer.attribute(null, "md5", fileMd5);
                        //最后更新时间
                        String fileUT = file.update_time != null ? file.update_time : "";
                        xmlSerializer.attribute(null, "update_time", fileUT);
                        //状态
                        String fileStatus = file.status != null ? file.status : "";
                        xmlSerializer.attribute(null, "status", fileStatus);
                        //path
                        xmlSerializer.text(file.getPath());
                        xmlSerializer.endTag(null, "file");
                    }
                }
                xmlSerializer.endTag(null, "resource");
                xmlSerializer.endTag(null, "room");
            }
        }
        xmlSerializer.endTag(null, "room_list");
        xmlSerializer.endDocument();
    }

    /**
     * 获取客户列表
     *
     * @return
     */
    public static List<Customer> getALLCustomers(boolean isTemp) {
        List<Customer> customers = null;
        try {
            // When isTemp is set, temp customers are placed ahead of the local ones. Any exception
            // is printed, and whatever list was built so far, possibly null, is returned.
            customers = TaskActivity.getLocalCustomers();
            if (isTemp) {
                List<Customer> temp = TempCustomerActivity.getTempCustomers();
                if (customers == null) {
                    customers = temp;
                } else if (customers != null && temp.size() > 0) {
                    customers.addAll(0, temp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("客户信息获取失败");
        }
        return customers;
    }

    public static List<Customer> appendTempCustomer(List<Customer> customers) {
        List<Customer> temp = TempCustomerActivity.getTempCustomers();
        // A null or empty input is replaced by the temp list itself. Otherwise temp customers are
        // inserted at the front of the given list, which is changed in place.
        if (customers == null || customers.size() == 0) {
            customers = temp;
        } else if (customers != null && temp.size() > 0) {
            customers.addAll(0, temp);
        }
        return customers;
    }

    /**
     * 根据客户ID获取客户
     *
     * @param customerId
     * @return
     */
    public static Customer getCustomer(String customerId) {
        // Searches local and temp customers and returns the first one with an equal id, or null.
        List<Customer> customers = getALLCustomers(true);
        if (customers != null && customers.size() > 0) {
            for (Customer customer : customers) {
                if (customerId.equals(customer.getCid())) {
                    return customer;
                }
            }
        }
        return null;
    }

    /**
     * 解析roomlist
     *
     * @param xmlString
     * @return
     */
    public static Rooms getRoomList(String custmerId, String xmlString) {
        // The defaults cover an empty or absent file: version "0", empty create_time and no rooms.
        // Rooms.customer_id is static, so this assignment and the attribute read below change the
        // id seen by every Rooms object and by NRoom.getCid.
        Rooms rooms = new Rooms();
        Rooms.customer_id = custmerId;
        rooms.version = "0";
        rooms.create_time = "";


        if (!TextUtils.isEmpty(xmlString)) {
            NFile nFile = null;
            List<NFile> resources = null;
            NRoom nRoom = null;
            List<NRoom> spaces = null;
            try {
                XmlPullParserFactory pullPareserFactory = XmlPullParserFactory.newInstance();
                // With namespace awareness on, getName returns the local tag name that the
                // comparisons below expect.
                pullPareserFactory.setNamespaceAware(true);
                XmlPullParser xmlPullParser = pullPareserFactory.newPullParser();
                xmlPullParser.setInput(new StringReader(xmlString));
                int eventType = xmlPullParser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        //房间集合
                        if ("room_list".equals(xmlPullParser.getName())) {
                            // The rooms collected here are attached to the result only at the
                            // room_list end tag. If parsing stops early with an exception, the
                            // returned object has no rooms.
                            spaces = new ArrayList<NRoom>();
                            Rooms.customer_id = xmlPullParser.getAttributeValue(null, "customer_id");
                            rooms.version = xmlPullParser.getAttributeValue(null, "version") != null ? xmlPullParser.getAttributeValue(null, "version") : "0";
                            rooms.create_time = xmlPullParser.getAttributeValue(null, "create_time");
                        } else if ("report".equals(xmlPullParser.getName())) {
                            rooms.report = xmlPullParser.nextText();
                        }//单个房间
                        else if ("room".equals(xmlPullParser.getName())) {
                            // Room-level tags are read only while a room element is open.
                            // update_time here is the room's own, since a file's update_time is an
                            // attribute.
                            nRoom = new NRoom();
                        }//房间id
                        else if ("room_id".equals(xmlPullParser.getName())) {
                            if (nRoom != null) {
                                nRoom.room_id = xmlPullParser.nextText();
                            }
                        }//房间名称
                        else if ("room_name".equals(xmlPullParser.getName())) {
                            if (nRoom != null) {
                                nRoom.room_name = xmlPullParser.nextText();
                            }
                        }//房间类型
                        else if ("room_type".equals(xmlPullParser.getName())) {
                            if (nRoom != null) {
                                nRoom.room_type = xmlPullParser.nextText();
                            }
                        }//房间风格
                        else if ("room_style".equals(xmlPullParser.getName())) {
                            if (nRoom != null) {
                                nRoom.room_style = xmlPullParser.nextText();
                            }
                        } else if ("created_by".equals(xmlPullParser.getName())) {
                            if (nRoom != null) {
                                nRoom.created_by = xmlPullParser.nextText();
                            }
                        }//更新时间
                        else if ("update_time".equals(xmlPullParser.getName())) {
                            if (nRoom != null) {
                                nRoom.update_time = xmlPullParser.nextText();
                            }
                        }//房间状态
                        else if ("room_status".equals(xmlPullParser.getName())) {
                            if (nRoom != null) {
                                nRoom.room_status = xmlPullParser.nextText();
                            }
                        }//资源集合
                        else if ("resource".equals(xmlPullParser.getName())) {
                            resources = new ArrayList<NFile>();
                        }//单个资源
                        else if ("file".equals(xmlPullParser.getName())) {
                            nFile = new NFile();
                            nFile.type = xmlPullParser.getAttributeValue(null, "type");
                            nFile.md5 = xmlPullParser.getAttributeValue(null, "md5");
                            nFile.update_time = xmlPullParser.getAttributeValue(null, "update_time");
                            nFile.status = xmlPullParser.getAttributeValue(null, "status");
                            // nextText consumes the path and stops on the file end tag, which the
                            // END_TAG branch then handles.
                            nFile.path = xmlPullParser.nextText();
                            resources.add(nFile);
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {

                        if ("room_list".equals(xmlPullParser.getName())) {
                            if (spaces != null) {
                                rooms.nRooms = spaces;
                            }
                        } else if ("room".equals(xmlPullParser.getName())) {
                            if (nRoom != null) {
                                // A completed room is appended to the list started at the
                                // room_list tag.
                                spaces.add(nRoom);
                                nRoom = null;
                            }
                        } else if ("file".equals(xmlPullParser.getName())) {
                            if (nFile != null && resources != null) {
                                nFile = null;
                            }
                        } else if ("resource".equals(xmlPullParser.getName())) {
                            if (resources != null) {
                                // When resource closes, the collected file list is attached to the
                                // room being built.
                                nRoom.resource = resources;
                                resources = null;
                            }

                        }
                    }
                    eventType = xmlPullParser.next();
                }
            } catch (Exception e) {
                // Errors are printed, and the partly filled Rooms is still returned instead of
                // null.
                e.printStackTrace();
            }

        }
        return rooms;
    }


    /**
     * 添加现场
     *
     * @param nRoom
     */

    public NRoom addRoom(NRoom nRoom) {
        // Appends the room without checking for an existing room_id, saves, and returns the same
        // object it was given.
        if (rooms == null) {
            rooms = getRoomList();
        }
        if (rooms.nRooms == null) {
            rooms.nRooms = new ArrayList<NRoom>();
        }
        rooms.nRooms.add(nRoom);
        saveRoomList(rooms);

        return nRoom;
    }

    /**
     * 更新现场名称
     *
     * @param nRoom
     */
    public void updateRoom(NRoom nRoom) {
        if (rooms == null) {
            rooms = getRoomList();
        }
        if (rooms.nRooms != null && rooms.nRooms.size() > 0) {
            for (NRoom _room : rooms.nRooms) {
                // Matches by room_id and copies each field, including the resource list reference.
                // The room is forced back to active status "0". The list is saved when non-empty,
                // even if no room matched.
                if (_room.room_id.equals(nRoom.room_id)) {
                    _room.room_name = nRoom.room_name;
                    _room.room_type = nRoom.room_type;
                    _room.room_style = nRoom.room_style;
                    _room.created_by = nRoom.created_by;
                    _room.update_time = nRoom.update_time;
                    _room.resource = nRoom.resource;
                    _room.room_status = "0";
                    break;
                }
            }
            saveRoomList(rooms);
        }
    }

    /**
     * 删除照片或xtd
     */
    public void deletePhoto(String photoPath) {
        if (rooms == null) {
            rooms = getRoomList();
        }
        if (rooms.nRooms != null && rooms.nRooms.size() > 0) {
            for (NRoom _room : rooms.nRooms) {
                if (_room.resource != null && _room.resource.size() > 0) {
                    for (NFile file : _room.resource) {
                        // Each room is searched, because the break only leaves the inner loop. A
                        // matching not-uploaded file becomes PS_UNUPLOAD_DELETE and any other
                        // status becomes PS_UPLOAD_DELETE, so the entry stays listed.
                        if (photoPath.equals(file.path)) {//根据路径匹配
                            if (PS_UNUPLOAD.equals(file.status)) {//未上传
                                file.status = PS_UNUPLOAD_DELETE;
                            } else {
                                file.status = PS_UPLOAD_DELETE;
                            }
                            break;
                        }
                    }
                }
            }
            saveRoomList(rooms);
        }
    }

    /**
     * 删除房间
     */
    public void deleteRoom(NRoom nRoom) {
        if (rooms == null) {
            rooms = getRoomList();
        }
        if (rooms.nRooms != null && rooms.nRooms.size() > 0) {
            for (NRoom _room : rooms.nRooms) {
                // Once a listed room with the same id is found, the changes below go to the nRoom
                // passed in. Its room status becomes "1", uploaded files become PS_UPLOAD_DELETE,
                // not-uploaded files become PS_UNUPLOAD_DELETE, and other statuses are left as
                // they are.
                if (_room.room_id.equals(nRoom.room_id)) {//根据ID匹配
                    nRoom.room_status = "1";
                    //把文件状态设置为删除
                    List<NFile> nFiles = nRoom.resource;
                    if (nFiles != null && nFiles.size() > 0) {
                        for (NFile nf : nFiles) {
                            if (PS_FIRST.equals(nf.status)
                                    || PS_MUTIPLE.equals(nf.status)) {//已经上传
                                nf.status = PS_UPLOAD_DELETE;
                            } else if (PS_UNUPLOAD.equals(nf.status)) {//未上传
                                nf.status = PS_UNUPLOAD_DELETE;
                            }

                        }
                    }
                    break;
                }
            }
        }
        // The list is saved whether or not a room matched.
        saveRoomList(rooms);
    }

    /**
     * 增加文件
     */
    public void addFile2Room(NRoom nRoom, String nFilePath, boolean reUpload) {
        if (nRoom.resource == null) {
            nRoom.resource = new ArrayList<NFile>();
        }
        // thisRoomExistPhoto may first remove an old entry for the same path, in which case a
        // fresh entry is added below.
        boolean exist = thisRoomExistPhoto(nRoom, nFilePath, reUpload);
        if (!exist) {
            NFile nFile = new NFile();
            if (DrawUtil.isXtdFile(nFilePath, false)) {//xtd文件
                nFile.type = "1";
            } else {//普通照片
                nFile.type = "4";
            }
            nFile.setPath(nFilePath);
            // A re-upload goes to the front of the list as PS_FIRST; a normal add goes to the end
            // as PS_UNUPLOAD.
            if (reUpload) {
                nRoom.resource.add(0, nFile);
                nFile.status = PS_FIRST;
            } else {
                nRoom.resource.add(nFile);
                nFile.status = PS_UNUPLOAD;
            }
        }
        // updateRoom copies this room into the listed room with the same id and saves the list,
        // which also resets the room status to "0".
        updateRoom(nRoom);
    }


    /**
     * 照片查重
     *
     * @param nRoom
     * @param photoName
     * @param reUpload
     */
    public boolean thisRoomExistPhoto(NRoom nRoom, String photoName, boolean reUpload) {
        // Only the first entry with the same path is examined. With reUpload, an entry not at
        // index 0 is removed and reported absent, so addFile2Room re-adds it at the front; for
        // example, [a, b] with b re-uploaded becomes [b, a]. An entry marked deleted is also
        // removed and reported absent, so it is re-added with a new status.
        List<NFile> delFiles = new ArrayList<NFile>();
        boolean exist = false;
        if (nRoom == null || nRoom.resource == null || nRoom.resource.size() <= 0) {
            return exist;
        }
        for (NFile nFile : nRoom.resource) {
            if (nFile.getPath().equals(photoName)) {
                exist = true;
                if (reUpload && nRoom.resource.indexOf(nFile) > 0) {//重传
                    delFiles.add(nFile);
                    exist = false;

                } else if (nFile.status.equals(RoomController.PS_UPLOAD_DELETE)
                        || nFile.status.equals(RoomController.PS_UNUPLOAD_DELETE)) {//重新添加
                    delFiles.add(nFile);
                    exist = false;
                }
                break;
            }
        }
        if (delFiles.size() > 0) {//删除多余的对象
            nRoom.resource.removeAll(delFiles);
        }

        return exist;
    }

    public void mergeTemp(String customerId) {
        // Reads the temp room list stored at <temp root>/<customerId>/<customerId>.roomlist.xml.
        String fileUrl = new StringBuffer(FileUtil.getTempRootPath())
                .append("/")
                .append(customerId)
                .append("/")
                .append(customerId)
                .append(".roomlist.xml")
                .toString();

        // getRoomList(String, String) sets the static Rooms.customer_id to customerId; it is set
        // back to this.cid before saving.
        Rooms gToMerge = getRoomList(customerId, FileUtil.getFromLocal(fileUrl));

        // Paths of merged files are rewritten from the temp customer folder to this customer's
        // room folder. Only the stored path strings change here; no files are moved.
        // String.replace changes every occurrence of the prefix within a path.
        String oldPath = new StringBuffer(FileUtil.getTempRootPath())
                .append("/")
                .append(customerId)
                .toString();
        String newPath = new StringBuffer(FileUtil.getCuurentUserRoomPath())
                .append("/")
                .append(this.cid)
                .toString();
        if (rooms == null) {
            rooms = getRoomList();
        }
        //初始化对象
        if (rooms.nRooms == null || rooms.nRooms.size() == 0) {
            rooms.nRooms = new ArrayList<NRoom>();
        }
        //合并
        if (gToMerge.nRooms != null && gToMerge.nRooms.size() > 0) {
            for (NRoom tr : gToMerge.nRooms) {
                if (tr.resource != null && tr.resource.size() > 0) {
                    for (NFile nf : tr.resource) {
                        // Files not marked deleted are reset to PS_UNUPLOAD, so they are uploaded
                        // under this customer.
                        if (!PS_UNUPLOAD_DELETE.equals(nf.status) && !PS_UPLOAD_DELETE.equals(nf.status)) {
                            nf.status = PS_UNUPLOAD;
                        }

                        String path = nf.path;

                        nf.path = path.replace(oldPath, newPath);

                    }
                }
                // Temp rooms are appended without checking for an existing room_id, unlike merge.
                rooms.nRooms.add(tr);
            }
        }

        Rooms.customer_id = this.cid;
        saveRoomList(rooms);
    }

    /**
     * 合并文件
     */
    public void merge(Rooms gToMerge) {
        //初始化global
        if (rooms == null) {
            rooms = getRoomList();
        }
        //初始化对象
        if (rooms.nRooms == null || rooms.nRooms.size() == 0) {
            rooms.nRooms = new ArrayList<NRoom>();
        }
        //合并
        if (gToMerge.nRooms != null && gToMerge.nRooms.size() > 0) {
            for (NRoom tr : gToMerge.nRooms) {
                // Rooms are matched by room_id. A known room only gains files whose path it does
                // not already list; an unknown room is appended whole.
                Object[] extValue = isExistRoom(rooms.nRooms, tr);

                if ((Boolean) extValue[0]) {//存在
                    NRoom room = rooms.nRooms.get((Integer) extValue[1]);
                    if (tr.resource != null && tr.resource.size() > 0) {
                        if (room.resource == null) {
                            room.resource = new ArrayList<NFile>();
                        }
                        for (NFile file : tr.resource) {
                            if (!isExistFile(room, file.path)) {
                                // The existing room's resource list is created above if missing.
                                room.resource.add(file);
                            }
                        }
                    }
                } else {//不存在
                    rooms.nRooms.add(tr);
                }
            }
        }
        //把房间文件夹中未登记的文件加入列表
        if (rooms.nRooms != null && rooms.nRooms.size() > 0) {
            for (NRoom nRoom : rooms.nRooms) {
                // Each room folder on disk is then scanned, and files not in the list are added as
                // PS_FIRST, which the counters treat as already uploaded. They get type "1" for
                // xtd and "4" otherwise.
                String path = FILE_PATH + "/" + nRoom.room_id;
                File roomFile = new File(path);
                if (roomFile.exists()) {
                    File[] files = roomFile.listFiles(PhotoFilter);
                    if (files != null && files.length > 0) {//合并
                        for (File f : files) {
                            String fPath = f.getAbsolutePath();
                            if (!isExistFile(nRoom, fPath)) {
                                NFile nFile = new NFile();
                                nFile.type = "4";
                                if (DrawUtil.isXtdFile(fPath, false)) {
                                    nFile.type = "1";
                                }
                                nFile.path = f.getAbsolutePath();
                                nFile.status = PS_FIRST;
                                if (nRoom.resource == null) {
                                    nRoom.resource = new ArrayList<NFile>();
                                }
                                nRoom.resource.add(nFile);
                            }
                        }
                    }
                }
            }
        }
        saveRoomList(rooms);
    }

    /**
     * 备份数据
     */
    public String dataBackup(String backupFileName) throws IOException {
        // Collects the top-level entries of the customer folder, leaving out names ending in zip
        // or thumb (case-insensitive), and zips them into backupFileName inside that same folder.
        File root = new File(FILE_PATH);
        //列出所欲要压缩的所有文件
        Collection<File> filesToZip = new HashSet<File>();
        File[] roomFiles = root.listFiles();
        if (roomFiles != null && roomFiles.length > 0) {
            for (File f : roomFiles) {
                if (!f.getName().toLowerCase().endsWith("zip") && !f.getName().toLowerCase().endsWith("thumb")) {
                    filesToZip.add(f);
                }
            }
        }
        File applyFile = new File(FILE_PATH + File.separator + backupFileName);
        if (filesToZip.size() > 0) {//压缩文件
            // Inside folders, the callback also leaves out entries ending in zip, thumb or
            // roomlist.xml; this check is case-sensitive. An IOException from zipping propagates
            // to the caller.
            ZipUtil.zipFilesExcludeFile(filesToZip, applyFile, new ZipUtil.ExcludeFileCallback() {
                @Override
                public boolean excludeFile(String fName) {
                    if (fName.endsWith("zip") || fName.endsWith("thumb") || fName.endsWith("roomlist.xml")) {
                        return true;
                    }
                    return false;
                }
            });
        } else {
            // Returns a localized message: one string when there was nothing to zip, another after
            // zipping.
            return Global.globalContext.getString(R.string.RoomController_2);
        }
        return Global.globalContext.getString(R.string.RoomController_1);
    }


    /**
     * room列表
     *
     * @return
     */
    public Rooms getRoomList() {
        // Reads the file fresh on each call and returns a new Rooms object. It does not update the
        // rooms field itself.
        String xmlString = FileUtil.getFromLocal(FILE_PATH, FILE_NAME);
        return getRoomList(this.cid, xmlString);
    }

    /**
     * 根据状态 获取可用图片
     */
    public List<File> getAvanaibleFiles(NRoom room, String extType) {
        // Returns files that are neither marked deleted nor xtd files (final or temporary),
        // skipping empty paths. Each File is built from the stored path without checking that it
        // exists.
        List<File> photos = new ArrayList<File>();
        if (room.resource != null && room.resource.size() > 0) {

            for (NFile nf : room.resource) {
                if (!RoomController.PS_UNUPLOAD_DELETE.equals(nf.status)
                        && !RoomController.PS_UPLOAD_DELETE.equals(nf.status)
                        && !TextUtils.isEmpty(nf.path)
                        && !DrawUtil.isXtdFile(nf.path, false)//不是xtd
                        && !DrawUtil.isXtdFile(nf.path, true)//不是xtd的临时文件
                        ) {
                    photos.add(new File(nf.path));
                }
            }
        }
        return photos;
    }


    /**
     * 现场统计信息
     *
     * @return mapValues {0:照片总数; 1:已上传照片数;}
     */
    public int[] getPhotoSummary(NRoom nRoom) {


        // Returns {files not marked deleted that have a path, those among them with status "0" or
        // "1"}. A null or deleted room gives {0, 0}. Example: statuses 0, 1, 3 and 4 give {3, 2}.
        int photoTotalSize = 0;
        int photoIsUploadSize = 0;
        if (nRoom == null || !"0".equals(nRoom.room_status)) {
            return new int[]{photoTotalSize, photoIsUploadSize};
        }

        if (nRoom.resource != null && nRoom.resource.size() > 0) {
            for (NFile nFile : nRoom.resource) {
                if (RoomController.PS_UNUPLOAD_DELETE.equals(nFile.status)
                        || RoomController.PS_UPLOAD_DELETE.equals(nFile.status)
                        ) {
                    continue;
                }
                if (TextUtils.isEmpty(nFile.path)) {
                    continue;
                }
                //照片总数
                photoTotalSize++;

                //已上传总数
                if (RoomController.PS_FIRST.equals(nFile.status)
                        || RoomController.PS_MUTIPLE.equals(nFile.status)
                        ) {
                    photoIsUploadSize++;
                }
            }
        }


        return new int[]{photoTotalSize, photoIsUploadSize};
    }


    /**
     * 统计指定文件
     *
     * @param roomId
     * @return
     */
    public int[] getPhotoSummary(String roomId) {
        //初始化global
        if (rooms == null) {
            rooms = getRoomList();
        }
        int photoTotalSize = 0;
        int photoIsUploadSize = 0;
        if (rooms.nRooms == null || rooms.nRooms.size() == 0) {
            return new int[]{photoTotalSize, photoIsUploadSize};
        }
        // Uses the first room with this id. A deleted room or an unknown id gives {0, 0}.
        for (NRoom nRoom : rooms.nRooms) {
            if (!roomId.equals(nRoom.room_id)) {
                continue;
            }
            //房间不是正常状态
            if (!"0".equals(nRoom.room_status)) {
                return new int[]{photoTotalSize, photoIsUploadSize};
            }

            if (nRoom.resource != null && nRoom.resource.size() > 0) {
                for (NFile nFile : nRoom.resource) {
                    if (RoomController.PS_UNUPLOAD_DELETE.equals(nFile.status)
                            || RoomController.PS_UPLOAD_DELETE.equals(nFile.status)
                            ) {
                        continue;
                    }
                    if (TextUtils.isEmpty(nFile.path)) {
                        continue;
                    }
                    //照片总数
                    photoTotalSize++;

                    //已上传总数
                    if (RoomController.PS_FIRST.equals(nFile.status)
                            || RoomController.PS_MUTIPLE.equals(nFile.status)
                            ) {
                        photoIsUploadSize++;
                    }
                }
            }
            break;
        }

        return new int[]{photoTotalSize, photoIsUploadSize};
    }


    /**
     * 现场统计信息
     *
     * @return mapValues {0:照片总数; 1:已上传照片数;}
     */
    public int[] getPhotoSummary() {
        //初始化global
        if (rooms == null) {
            rooms = getRoomList();
        }
        int photoTotalSize = 0;
        int photoIsUploadSize = 0;
        if (rooms.nRooms == null || rooms.nRooms.size() == 0) {
            return new int[]{photoTotalSize, photoIsUploadSize};
        }
        // Totals over active rooms only, with the same per-file rules as the single-room
        // overloads.
        for (NRoom nRoom : rooms.nRooms) {
            //房间不是正常状态
            if (!"0".equals(nRoom.room_status)) {
                continue;
            }

            if (nRoom.resource != null && nRoom.resource.size() > 0) {
                for (NFile nFile : nRoom.resource) {
                    if (RoomController.PS_UNUPLOAD_DELETE.equals(nFile.status)
                            || RoomController.PS_UPLOAD_DELETE.equals(nFile.status)
                            ) {
                        continue;
                    }
                    if (TextUtils.isEmpty(nFile.path)) {
                        continue;
                    }
                    //照片总数
                    photoTotalSize++;

                    //已上传总数
                    if (RoomController.PS_FIRST.equals(nFile.status)
                            || RoomController.PS_MUTIPLE.equals(nFile.status)
                            ) {
                        photoIsUploadSize++;
                    }
                }
            }
        }


        return new int[]{photoTotalSize, photoIsUploadSize};
    }

    /**
     * 指定照片是否已上传
     *
     * @param roomId
     * @param fileName
     */
    public boolean isUploadedByPhotoName(String roomId, String fileName) {
        // True only when the room has an entry whose path equals fileName exactly and whose status
        // counts as uploaded.
        NRoom nRoom = getRoomByRoomId(roomId);

        if (nRoom != null && nRoom.resource != null && nRoom.resource.size() > 0) {
            for (NFile nFile : nRoom.resource) {
                if (fileName.equals(nFile.path)
                        && (nFile.status.equals(PS_FIRST)
                        || nFile.status.equals(PS_MUTIPLE)
                )) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 获取指定照片
     *
     * @param roomId
     * @return
     */
    public List<String> getPhotosByRoomId(String roomId) {
        List<String> photos = new ArrayList<String>();
        if (rooms == null) {
            rooms = getRoomList();
        }
        if (rooms.nRooms != null && rooms.nRooms.size() > 0) {
            for (NRoom nRoom : rooms.nRooms) {
                // Only the first room with this id is used. Xtd files, deleted entries and empty
                // paths are skipped, and the stored paths are returned as strings.
                if (!nRoom.room_id.equals(roomId)) {
                    continue;
                }
                if (nRoom.resource != null && nRoom.resource.size() > 0) {
                    for (NFile nFile : nRoom.resource) {
                        if (DrawUtil.isXtdFile(nFile.path, true) || DrawUtil.isXtdFile(nFile.path, false)) {//跳过xtd文件
                            continue;
                        }
                        if (nFile.status.equals(RoomController.PS_UNUPLOAD_DELETE) || nFile.status.equals(RoomController.PS_UPLOAD_DELETE)) {
                            continue;
                        }
                        if (TextUtils.isEmpty(nFile.path)) {
                            continue;
                        }
                        photos.add(nFile.getPath());
                    }
                }
                break;
            }
        }
        return photos;
    }

    /**
     * 获取指定房间
     *
     * @param roomId
     * @return
     */

    public NRoom getRoomByRoomId(String roomId) {
        //加载到内存
        if (rooms == null) {
            rooms = getRoomList();
        }
        //判断内存中是否存在
        if (rooms.nRooms != null && rooms.nRooms.size() > 0) {
            // Returns the first room with an equal room_id, or null when none matches.
            for (NRoom nr : rooms.nRooms) {
                if (!nr.room_id.equals(roomId)) {
                    continue;
                }
                return nr;
            }
        }
        return null;
    }

    /**
     * 获取全部
     *
     * @return
     */

    public Rooms getRooms() {
        // Returns the live cached object; changes to it reach disk only through a later save.
        return rooms;
    }

    /**
     * 生成房间名称
     *
     * @param style
     * @return
     */
    public String getRoomName(String style) {
        if (rooms == null) {
            rooms = getRoomList();
        }
        if (rooms.nRooms == null || rooms.nRooms.size() == 0) {
            return style;
        }
        //生成编号
        int roomSize = rooms.getSize(style);
        // With no room of this style, the style itself is used as the name.
        if (roomSize == 0) {
            return style;
        } else {
            String roomName = new StringBuffer(style).append(".").append(roomSize).toString();
            while (existName(rooms.nRooms, roomName)) {
                roomSize = roomSize + 1;
                roomName = new StringBuffer(style).append(".").append(roomSize).toString();
            }
            return roomName;
        }
    }

    /**
     * 获取照片名称
     *
     * @param files
     * @param photoName
     * @return
     */
    public String getMeasurePhotoName(List<NFile> files, String photoName) {
        int size = 0;
        String _photoName = photoName;
        // Tries photoName, then photoName.1, photoName.2 and so on, until no listed path contains
        // the candidate. The test is a substring match, so "p1" also counts as taken when a path
        // contains "p10".
        while (existMeasurePhotoName(files, _photoName)) {
            size = size + 1;
            StringBuffer buffer = new StringBuffer(photoName);
            buffer.append(".").append(size);
            _photoName = buffer.toString();
        }
        return _photoName;
    }


    /**
     * 名称是否存在
     *
     * @param nrs
     * @param name
     * @return
     */
    private boolean existName(List<NRoom> nrs, String name) {
        // Names are compared exactly against room_name.
        for (NRoom nr : nrs) {
            if (name.equals(nr.room_name)) {
                return true;
            }
        }
        return false;
    }

    private boolean existMeasurePhotoName(List<NFile> nfs, String name) {
        if (nfs != null) {
            for (NFile nf : nfs) {
                if (nf.path.contains(name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 房间中是否已有该路径的文件
     *
     * @param nRoom
     * @param path
     * @return
     */

    private boolean isExistFile(NRoom nRoom, String path) {
        // Paths are compared for exact equality through getPath.
        if (nRoom.resource == null || nRoom.resource.size() <= 0) {
            return false;
        }

        for (NFile f : nRoom.resource) {
            if (f.getPath().equals(path)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断是否存在
     *
     * @param nRooms
     * @param nRoom
     * @return
     */
    private Object[] isExistRoom(List<NRoom> nRooms, NRoom nRoom) {
        // Returns {Boolean found, Integer index}. The index is 0 when nothing is found, so callers
        // must test element 0 before using element 1.
        Object[] returnObject = new Object[2];
        returnObject[0] = false;//true 存在
        returnObject[1] = 0;//索引
        if (nRooms.size() > 0) {
            for (int i = 0; i < nRooms.size(); i++) {
                NRoom _nRoom = nRooms.get(i);
                if (_nRoom.room_id.equals(nRoom.room_id)) {
                    returnObject[0] = true;
                    returnObject[1] = i;
                    break;
                }
            }
        }

        return returnObject;
    }

    /**
     * 获取版本号
     *
     * @return
     */
    public String getVersion() {
        //初始化global
        if (rooms == null) {
            rooms = getRoomList();
        }
        // Line breaks in the stored version are removed before it is returned.
        return rooms.version.replace("\n", "");
    }

    /**
     * 获取版本
     */
    public String getOldVersion() {
        // Reads ver.property from the customer folder; absent or empty content gives "0".
        String oldVersion = FileUtil.getFromLocal(FILE_PATH, versionFile);
        if (TextUtils.isEmpty(oldVersion)) {
            oldVersion = "0";
        }
        return oldVersion;
    }

    public void updateVersion(String versionNum) {
        //初始化global
        if (rooms == null) {
            rooms = getRoomList();
        }
        // Sets the version and rewrites the whole list file.
        rooms.version = versionNum;
        saveRoomList(rooms);
    }

    public void saveRoomList(Rooms rooms) {
        try {
            // Overwrites the whole room-list file with the given object, creating the customer
            // folder first. The written content is the argument, not the rooms field. Any
            // exception is printed and swallowed, so callers get no failure signal.
            File file = new File(FILE_PATH, FILE_NAME);
            File pathFile = new File(FILE_PATH);
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
            //写文件
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            //生成xml
            writeXML(rooms, bw);


            bw.flush();
            bw.close();
        } catch (Exception e) {
            System.out.println("保存房型room-list异常" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }


    /**
     * 修改状态
     */
    public void setPhotoStatus(String photoPath, String status) {
        if (rooms == null) {
            rooms = getRoomList();
        }
        if (rooms.nRooms != null && rooms.nRooms.size() > 0) {
            for (NRoom _room : rooms.nRooms) {
                if (_room.resource != null && _room.resource.size() > 0) {
                    for (NFile file : _room.resource) {
                        // Each match saves the list at once. The break only leaves the inner loop,
                        // so entries with this path in other rooms are updated too.
                        if (photoPath.equals(file.path)) {//根据路径匹配
                            file.status = status;
                            saveRoomList(rooms);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 是否上传
     */
    public boolean getPhotoStatus(String photoPath) {

        //初始化global
        if (rooms == null) {
            rooms = getRoomList();
        }
        if (rooms.nRooms != null && rooms.nRooms.size() > 0) {
            for (NRoom _room : rooms.nRooms) {
                if (_room.resource != null && _room.resource.size() > 0) {
                    for (NFile nFile : _room.resource) {

                        // True if any entry with this path has status "0" or "1".
                        if (photoPath.equals(nFile.getPath())) {
                            if (PS_FIRST.equals(nFile.status) || PS_MUTIPLE.equals(nFile.status)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 房间列表
     */
    public static class Rooms {
        /**
         * Static, so this field is shared by all Rooms instances and read by NRoom.getCid; the
         * last parse or assignment wins.
         */
        public static String customer_id;
        public String create_time;
        public List<NRoom> nRooms;
        public String report;
        public String version;

        /**
         * 指定风格的房间数量
         *
         * @param style
         * @return
         */
        public int getSize(String style) {
            // Counts rooms whose room_style equals the given style; getRoomName uses this count as
            // its first numeric suffix.
            int size = 0;
            if (nRooms != null && nRooms.size() != 0) {
                for (NRoom nr : nRooms) {
                    if (style.equals(nr.room_style)) {
                        size++;
                    }
                }
            }
            return size;
        }

        @Override
        public String toString() {
            return "Rooms [room_list=" + nRooms + ", customer_id=" + customer_id
                    + ", version=" + version + ", create_time=" + create_time + "]";
        }

        /**
         * 单个房间
         */
        public static class NRoom {
            public String created_by;
            public List<NFile> resource;
            public String room_id;
            public String room_name;
            /**
             * New rooms default to active; "1" marks a deleted room.
             */
            public String room_status = "0";
            public String room_style;
            public String room_type;
            public String update_time;

            public NRoom() {
            }

            /**
             * The parameter order puts style before type, unlike the field assignments below.
             */
            public NRoom(String room_id, String room_name, String room_style, String room_type) {
                this.room_id = room_id;
                this.room_name = room_name;
                this.room_type = room_type;
                this.room_style = room_style;
            }

            public String getCid() {
                return Rooms.customer_id;
            }

            @Override
            public String toString() {
                return "NRoom [room_id=" + room_id + ", room_name=" + room_name
                        + ", room_type=" + room_type + ", room_style=" + room_style
                        + ", created_by=" + created_by + ", update_time=" + update_time
                        + ", room_status=" + room_status + ", resource=" + resource + "]";
            }

            /**
             * 单个资源
             */
            public static class NFile {
                public String md5;
                /**
                 * Private, but the enclosing RoomController reads and writes it directly, which
                 * Java allows for nested classes.
                 */
                private String path;
                public String status;
                /**
                 * "1" marks an xtd file and "4" a photo, as set by the methods that add files.
                 */
                public String type;
                public String update_time;

                public String getPath() {
                    return path;
                }

                public void setPath(String path) {
                    this.path = path;
                }

                @Override
                public String toString() {
                    return "NFile [type=" + type + ", md5=" + md5
                            + ", update_time=" + update_time + ", status=" + status
                            + ", path=" + path + "]";
                }
            }
        }
    }
}
