/*
 * Keeps rooms grouped by room type name and stores them as JSON in rooms.ds. initData builds
 * static tables of type names and ids from YFConfig, with eight entries or nine for brand yf, and
 * a shared map that translates between type and id in both directions. getInstance must run first
 * with a non-null context, because it sets the static file path and context, creates the single
 * instance and builds the tables. Instance methods then load with init, edit maps, and write it
 * back with save.
 */
package com.renlalio.cloudlib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Room;
import com.renlalio.common.YFConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class RoomHandler {

	public static String TAG = RoomHandler.class.getSimpleName();

	private static Context ct;

	private static String FILE_PATH;

	private static String FILE_NAME = "rooms.ds";

	/**
	 * Maps each room type name to its rooms, in insertion order; save writes this map and init
	 * refills it.
	 */
	private Map<String, List<Room>> maps = new LinkedHashMap<String, List<Room>>();

	private static RoomHandler instance = null;

	private RoomHandler() {

	}

	/**
	 * Uses the yyyyMMddHHmmss pattern, so two calls within the same second return the same id.
	 */
	public static String createRoomID() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);
		String format = sdf.format(date);
		return format;
	}

	private boolean exist(List<Room> rooms, String name) {
		for (Room r : rooms) {
			if (name.equals(r.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads rooms.ds from the given folder instead of FILE_PATH and returns a new map, leaving the
	 * instance untouched. Empty content gives an empty list for every type. Otherwise a type
	 * absent from the JSON gets no entry, a string of [] or [null] becomes an empty list, and
	 * other strings or arrays are parsed into Room objects. It needs roomTypes filled by initData,
	 * and on a parse error it returns what was built so far.
	 */
	public static Map<String, List<Room>> getAllRooms(String path) {
		Map<String, List<Room>> rs = new LinkedHashMap<String, List<Room>>();

		String json = FileUtil.getFromLocal(path, FILE_NAME);
		try {
			List<Room> list = null;
			// 没有数据直接返回
			if (TextUtils.isEmpty(json)) {
				for (int i = 0; i < roomTypes.length; i++) {
					rs.put(roomTypes[i], new ArrayList<Room>());
				}
				return rs;
			}
			JSONObject jo = new JSONObject(json);
			for (int i = 0; i < roomTypes.length; i++) {
				Object value = null;
				if (jo.has(roomTypes[i])) {
					value = jo.get(roomTypes[i]);
				}
				if (value != null) {
					if (value instanceof String) {
						if (!"[]".equals(value) && !"[null]".equals(value)) {
							list = JSONArray.parseArray((String) value,
									Room.class);
						} else {
							list = new ArrayList<Room>();
						}
					} else if (value instanceof org.json.JSONArray) {
						list = JSONArray.parseArray(
								((org.json.JSONArray) value).toString(),
								Room.class);
					}
					rs.put(roomTypes[i], list);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}

	public static RoomHandler getInstance(Context context, String path) {
		// Set on every call, even when the instance already exists, so a later call with another
		// path sends init and save to that folder.
		FILE_PATH = FileUtil.getCuurentUserRoomPath() + "/" + path;
		ct = context;
		if (instance != null) {
			return instance;
		}
		// Only the first call needs a context; with none and no instance yet, the method returns
		// null.
		if (context == null) {

			return null;
		}
		instance = new RoomHandler();
		initData();
		return instance;
	}

	public static String[] roomTypes = null;

	private static String[] roomIds = null;

	public static String[] getRoomArrayId() {

		YFConfig config = YFConfig.instance();
		String roomId0 = config.get("room_id_" + 0, "65");
		String roomId1 = config.get("room_id_" + 1, "66");
		String roomId2 = config.get("room_id_" + 2, "67");
		String roomId3 = config.get("room_id_" + 3, "68");
		String roomId4 = config.get("room_id_" + 4, "69");
		String roomId5 = config.get("room_id_" + 5, "70");
		String roomId6 = config.get("room_id_" + 6, "71");
		String roomId7 = config.get("room_id_" + 7, "73");
		String brandId = YFConfig.instance().get(Key.BRAND_ID, "");
		// the "yf" brand has a ninth room
		if (brandId.equals("yf")) {
			String roomId8 = config.get("room_id_" + 8, "72");
			return new String[] { roomId0, roomId1, roomId2, roomId3, roomId4,
					roomId5, roomId6, roomId7, roomId8 };
		}
		return new String[] { roomId0, roomId1, roomId2, roomId3, roomId4,
				roomId5, roomId6, roomId7 };
	}

	public static String[] getRoomArrayName() {
		YFConfig config = YFConfig.instance();
		String roomType0 = config.get("room_type_" + 0, "");
		String roomType1 = config.get("room_type_" + 1,
				Global.globalContext.getString(R.string.RoomHandler_0));
		String roomType2 = config.get("room_type_" + 2,
				Global.globalContext.getString(R.string.RoomHandler_1));
		String roomType3 = config.get("room_type_" + 3,
				Global.globalContext.getString(R.string.RoomHandler_2));
		String roomType4 = config.get("room_type_" + 4,
				Global.globalContext.getString(R.string.RoomHandler_3));
		String roomType5 = config.get("room_type_" + 5,
				Global.globalContext.getString(R.string.RoomHandler_4));
		String roomType6 = config.get("room_type_" + 6,
				Global.globalContext.getString(R.string.RoomHandler_5));
		String roomType7 = config.get("room_type_" + 7,
				Global.globalContext.getString(R.string.RoomHandler_6));
		String brandId = config.get(Key.BRAND_ID, "");
		if (brandId.equals("yf")) {
			String roomType8 = config.get("room_type_" + 8,
					Global.globalContext.getString(R.string.RoomHandler_7));
			return new String[] { roomType0, roomType1, roomType2, roomType3,
					roomType4, roomType5, roomType6, roomType7, roomType8 };
		}
		return new String[] { roomType0, roomType1, roomType2, roomType3,
				roomType4, roomType5, roomType6, roomType7 };
	}

	/**
	 * Works for either direction of map, so an id returns its type name. The map is null until
	 * initData has succeeded.
	 */
	public static String getRoomIdByType(String key) {
		return map.get(key);
	}

	public static String getRoomType(int index) {
		if (roomTypes == null) {
			initData();
		}
		return roomTypes[index];
	}

	public static Map<String, String> map;

	/**
	 * Returns false, leaving map unchanged, when no context is stored or when the name and id
	 * arrays differ in length. Each type name maps to its id and each id back to its name, so with
	 * default settings the id 65 returns the first type name.
	 */
	private static boolean initData() {
		if (ct == null) {
			return false;
		}
		roomTypes = getRoomArrayName();
		roomIds = getRoomArrayId();
		if (roomIds == null || roomIds.length != roomTypes.length) {
			return false;
		}
		map = new HashMap<String, String>();
		for (int i = 0; i < roomTypes.length; i++) {
			map.put(roomTypes[i], roomIds[i]);
		}
		for (int i = 0; i < roomTypes.length; i++) {
			map.put(roomIds[i], roomTypes[i]);
		}
		return true;
	}

	/**
	 * 增加一个room
	 * 
	 * @param roomType
	 * @param room
	 */
	public void addRoom(String roomType, Room room) {
		// The list for a new type is created here, and the change stays in memory until save is
		// called.
		List<Room> list = maps.get(roomType);
		if (list == null) {
			list = new ArrayList<Room>();
			maps.put(roomType, list);
		}
		list.add(room);

	}

	public void clear() {
		maps.clear();
		// map is static, so this also empties the type and id lookup for every caller until
		// initData runs again.
		map.clear();
	}

	/**
	 * Returns the type itself when it has no rooms. Otherwise it starts from type.count and counts
	 * up past names already taken: with two rooms under Hall and one already named Hall.2, the
	 * result is Hall.3.
	 */
	public String getRoomName(String roomType) {
		String name = roomType;

		List<Room> list = maps.get(roomType);
		if (list != null && list.size() != 0) {
			int index = list.size();
			StringBuilder sb = new StringBuilder();
			sb.append(roomType).append(".").append(index);
			name = sb.toString();
			while (exist(list, name)) {
				index++;
				sb = new StringBuilder();
				sb.append(roomType).append(".").append(index);
				name = sb.toString();
			}
		}
		return name;
	}

	public List<Room> getRoomsByType(String type) {
		return maps.get(type);
	}

	/**
	 * 从缓存文件中初始化所有房间信息
	 */
	public void init() {
		// Uses the same parsing as getAllRooms, but reads from FILE_PATH into maps. Clearing first
		// means types missing from the file have no entry afterwards.
		maps.clear();
		String json = FileUtil.getFromLocal(FILE_PATH, FILE_NAME);
		try {
			List<Room> list = null;
			// 没有数据直接返回
			if (TextUtils.isEmpty(json)) {
				for (int i = 0; i < roomTypes.length; i++) {
					maps.put(roomTypes[i], new ArrayList<Room>());
				}
				return;
			}
			JSONObject jo = new JSONObject(json);
			for (int i = 0; i < roomTypes.length; i++) {
				Object value = null;
				if (jo.has(roomTypes[i])) {
					value = jo.get(roomTypes[i]);
				}
				if (value != null) {
					if (value instanceof String) {
						if (!"[]".equals(value) && !"[null]".equals(value)) {
							list = JSONArray.parseArray((String) value,
									Room.class);
						} else {
							list = new ArrayList<Room>();
						}
					} else if (value instanceof org.json.JSONArray) {
						list = JSONArray.parseArray(
								((org.json.JSONArray) value).toString(),
								Room.class);
					}
					maps.put(roomTypes[i], list);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 移除一个房间
	 * 
	 * @param room
	 */
	public void remove(Room room) {
		// The room is looked up by its own type and by indexOf, so it must compare equal to a
		// stored Room; the file is rewritten only when a room was removed.
		List<Room> list = maps.get(room.getRoomType());
		int index = list.indexOf(room);
		if (index != -1) {
			list.remove(index);
			save();
		}
	}

	/**
	 * 把<code>maps</code>转换成json格式 然后保存到本地
	 */
	public void save() {
		// maps is wrapped under data, and only that value is serialized, so the file holds an
		// object from type name to an array of rooms, the shape init reads back.
		com.alibaba.fastjson.JSONObject jo = new com.alibaba.fastjson.JSONObject();
		jo.put("data", maps);
		FileUtil.save2Local(
				com.alibaba.fastjson.JSON.toJSONString(jo.get("data")),
				FILE_PATH, FILE_NAME, false);
	}
}
