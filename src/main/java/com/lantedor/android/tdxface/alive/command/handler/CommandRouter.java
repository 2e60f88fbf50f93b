/*
 * Picks the handler for an incoming JSON text by its "cmd" field. A static table, filled once when
 * the class loads, holds one handler instance per command name, and that instance is shared by
 * every request with that name. resolve parses the text, looks up its cmd and falls back to a
 * shared EmptyHandler for unmapped commands. Only LOGIN and request types are registered. Every
 * response type, UNKNOWN, HEARTBEAT and both RECORD requests fall back to the default.
 */
package com.lantedor.android.tdxface.alive.command.handler;

import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.tdxface.alive.handler.ClearCallbackUrlsHandler;
import com.lantedor.android.tdxface.alive.handler.DeviceConfigHandler;
import com.lantedor.android.tdxface.alive.handler.EmptyHandler;
import com.lantedor.android.tdxface.alive.handler.FaceAddHandler;
import com.lantedor.android.tdxface.alive.handler.FaceClearHandler;
import com.lantedor.android.tdxface.alive.handler.FaceDelHandler;
import com.lantedor.android.tdxface.alive.handler.FaceFindHandler;
import com.lantedor.android.tdxface.alive.handler.HeartbeatUrlHandler;
import com.lantedor.android.tdxface.alive.handler.IdentifyCallbackHandler;
import com.lantedor.android.tdxface.alive.handler.IdentifyModelConfigHandler;
import com.lantedor.android.tdxface.alive.handler.ImgRegCallbackHandler;
import com.lantedor.android.tdxface.alive.handler.LoginResultHandler;
import com.lantedor.android.tdxface.alive.handler.LogoHandler;
import com.lantedor.android.tdxface.alive.handler.MaskConfigHandler;
import com.lantedor.android.tdxface.alive.handler.OpenDoorHandler;
import com.lantedor.android.tdxface.alive.handler.PasstimeAddHandler;
import com.lantedor.android.tdxface.alive.handler.PasstimeDelHandler;
import com.lantedor.android.tdxface.alive.handler.PersonAddHandler;
import com.lantedor.android.tdxface.alive.handler.PersonDelHandler;
import com.lantedor.android.tdxface.alive.handler.PersonExpireTimeAddHandler;
import com.lantedor.android.tdxface.alive.handler.PersonExpireTimeDelHandler;
import com.lantedor.android.tdxface.alive.handler.PersonFindHandler;
import com.lantedor.android.tdxface.alive.handler.PersonListFindHandler;
import com.lantedor.android.tdxface.alive.handler.QrcodeCallbackSetHandler;
import com.lantedor.android.tdxface.alive.handler.RebootReqHandler;
import com.lantedor.android.tdxface.alive.handler.ResetReqHandler;
import com.lantedor.android.tdxface.alive.handler.ShowMsgHandler;
import com.lantedor.android.tdxface.alive.handler.TakeImgHandler;
import com.lantedor.android.tdxface.alive.handler.TemperatureConfigHandler;
import com.lantedor.android.tdxface.alive.handler.TestHandler;
import com.lantedor.android.tdxface.alive.handler.TimeSetHandler;

import java.util.HashMap;
import java.util.Map;

public class CommandRouter {
	/**
	 * Keyed by the wire name from CommandType.getCommandName, not by the enum. It is written only
	 * in the static block, which the JVM finishes before any resolve call can run, and only read
	 * afterwards.
	 */
	private static final Map<String,CommandHandler> HANDLERS = new HashMap<>();
	/**
	 * One instance is returned for every command without a mapping, so it must not keep
	 * per-request state.
	 */
	private static final CommandHandler DEFAULT_HANDLER = new EmptyHandler();
	
	static {
		HANDLERS.put(CommandType.LOGIN.getCommandName(), new LoginResultHandler());
		HANDLERS.put(CommandType.TEST_REQ.getCommandName(), new TestHandler());
		HANDLERS.put(CommandType.REBOOT_REQ.getCommandName(), new RebootReqHandler());
		HANDLERS.put(CommandType.RESET_REQ.getCommandName(), new ResetReqHandler());
		HANDLERS.put(CommandType.CONFIG_SET_REQ.getCommandName(), new DeviceConfigHandler());
		HANDLERS.put(CommandType.IDENTIFY_MODEL_CONFIG_SET_REQ.getCommandName(), new IdentifyModelConfigHandler());
		HANDLERS.put(CommandType.TEMPERATURE_CONFIG_SET_REQ.getCommandName(), new TemperatureConfigHandler());
		HANDLERS.put(CommandType.MASK_CONFIG_SET_REQ.getCommandName(), new MaskConfigHandler());
		HANDLERS.put(CommandType.LOGO_SET_REQ.getCommandName(), new LogoHandler());
		HANDLERS.put(CommandType.TIME_SET_REQ.getCommandName(), new TimeSetHandler());
		HANDLERS.put(CommandType.IDENTIFY_CALLBACK_SET_REQ.getCommandName(), new IdentifyCallbackHandler());
		HANDLERS.put(CommandType.QRCODE_CALLBACK_SET_REQ.getCommandName(), new QrcodeCallbackSetHandler());
		HANDLERS.put(CommandType.HEARTBEAT_URL_SET_REQ.getCommandName(), new HeartbeatUrlHandler());
		HANDLERS.put(CommandType.IMGREG_CALLBACK_SET_REQ.getCommandName(), new ImgRegCallbackHandler());
		HANDLERS.put(CommandType.CALLBACK_URL_CLEAR_REQ.getCommandName(), new ClearCallbackUrlsHandler());
		HANDLERS.put(CommandType.OPEN_DOOR_REQ.getCommandName(), new OpenDoorHandler());
		HANDLERS.put(CommandType.TAKE_IMG_REQ.getCommandName(), new TakeImgHandler());
		HANDLERS.put(CommandType.SHOW_MSG_REQ.getCommandName(), new ShowMsgHandler());
		HANDLERS.put(CommandType.PERSON_ADD_REQ.getCommandName(), new PersonAddHandler());
		HANDLERS.put(CommandType.PERSON_FIND_REQ.getCommandName(), new PersonFindHandler());
		HANDLERS.put(CommandType.PERSON_LIST_FIND_REQ.getCommandName(), new PersonListFindHandler());
		HANDLERS.put(CommandType.PERSON_DEL_REQ.getCommandName(), new PersonDelHandler());
		HANDLERS.put(CommandType.PERSON_EXPIRE_TIME_ADD_REQ.getCommandName(), new PersonExpireTimeAddHandler());
		HANDLERS.put(CommandType.PERSON_EXPIRE_TIME_DEL_REQ.getCommandName(), new PersonExpireTimeDelHandler());
		HANDLERS.put(CommandType.PASSTIME_ADD_REQ.getCommandName(), new PasstimeAddHandler());
		HANDLERS.put(CommandType.PASSTIME_DEL_REQ.getCommandName(), new PasstimeDelHandler());
		HANDLERS.put(CommandType.FACE_ADD_REQ.getCommandName(), new FaceAddHandler());
		HANDLERS.put(CommandType.FACE_FIND_REQ.getCommandName(), new FaceFindHandler());
		HANDLERS.put(CommandType.FACE_DEL_REQ.getCommandName(), new FaceDelHandler());
		HANDLERS.put(CommandType.FACE_CLEAR_REQ.getCommandName(), new FaceClearHandler());
	}
	
	/**
	 * Three outcomes. It returns null for a null request, or when parsing or a cast throws. It
	 * returns the default handler when parsing yields no map or the cmd has no mapping. Otherwise
	 * it returns the mapped handler. For {"cmd":"open_door_req"} it returns the OpenDoorHandler,
	 * and for {"cmd":"record_list_req"} it returns the EmptyHandler. The request must be a String;
	 * any other type throws ClassCastException here and ends in null.
	 */
	public static CommandHandler resolve(final Object request) {
		if(request == null) return null;
		 Map<String, Object> map;
		try {
			map = JsonUtils.toMap((String) request);
			if(map == null) return DEFAULT_HANDLER;
			// A missing cmd gives null, and HANDLERS.get(null) finds nothing because no null key
			// is stored, so the default handler is used. A cmd that is not a string throws and
			// ends in null.
			String cmd = (String) map.get("cmd");
			CommandHandler handler = HANDLERS.get(cmd);
			if(handler != null) return handler;
			return DEFAULT_HANDLER;
		} catch (Exception e) {
			// The exception goes to standard error, not to Logger, and the caller receives null
			// rather than the default handler.
			e.printStackTrace();
		}
		return null;
	}
	
}
