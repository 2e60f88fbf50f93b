/*
 * Lists the protocol's command names as the exact strings sent in a message's cmd field. Most come
 * in _req/_resp pairs. CommandRouter registers handlers under the request names, and
 * BaseHandler.createResponse copies a type's name into a reply's cmd.
 */
package com.lantedor.android.tdxface.alive.command.handler;

public enum CommandType {
	/**
	 * Not registered in CommandRouter, so a message carrying this name gets the default handler.
	 */
	UNKNOWN("unknown"),
	
	/**
	 * These two have no _req/_resp pair, and only LOGIN has a handler.
	 */
	LOGIN("login"),
	HEARTBEAT("heartbeat"),
	
	TEST_REQ("test_req"),
	TEST_RESP("test_resp"),
	REBOOT_REQ("reboot_req"),
	REBOOT_RESP("reboot_resp"),
	RESET_REQ("reset_req"),
	RESET_RESP("reset_resp"),

	CONFIG_SET_REQ("config_set_req"),
	CONFIG_SET_RESP("config_set_resp"),
	
	IDENTIFY_MODEL_CONFIG_SET_REQ("identify_model_config_set_req"),
	IDENTIFY_MODEL_CONFIG_SET_RESP("identify_model_config_set_resp"),
	
	TEMPERATURE_CONFIG_SET_REQ("temperature_config_set_req"),
	TEMPERATURE_CONFIG_SET_RESP("temperature_config_set_resp"),
	
	MASK_CONFIG_SET_REQ("mask_config_set_req"),
	MASK_CONFIG_SET_RESP("mask_config_set_resp"),
	
	LOGO_SET_REQ("logo_set_req"),
	LOGO_SET_RESP("logo_set_resp"),
	
	TIME_SET_REQ("time_set_req"),
	TIME_SET_RESP("time_set_resp"),
	
	IDENTIFY_CALLBACK_SET_REQ("identify_callback_set_req"),
	IDENTIFY_CALLBACK_SET_RESP("identify_callback_set_resp"),
	
	QRCODE_CALLBACK_SET_REQ("qrcode_callback_set_req"),
	QRCODE_CALLBACK_SET_RESP("qrcode_callback_set_resp"),
	
	HEARTBEAT_URL_SET_REQ("heartbeat_url_set_req"),
	HEARTBEAT_URL_SET_RESP("heartbeat_url_set_resp"),
	
	IMGREG_CALLBACK_SET_REQ("imgreg_callback_set_req"),
	IMGREG_CALLBACK_SET_RESP("imgreg_callback_set_resp"),
	
	
	CALLBACK_URL_CLEAR_REQ("callback_url_clear_req"),
	CALLBACK_URL_CLEAR_RESP("callback_url_clear_resp"),
	
	OPEN_DOOR_REQ("open_door_req"),
	OPEN_DOOR_RESP("open_door_resp"),
	
	TAKE_IMG_REQ("take_img_req"),
	TAKE_IMG_RESP("take_img_resp"),

	SHOW_MSG_REQ("show_msg_req"),
	SHOW_MSG_RESP("show_msg_resp"),
	
	PERSON_ADD_REQ("person_add_req"),
	PERSON_ADD_RESP("person_add_resp"),
	
	PERSON_FIND_REQ("person_find_req"),
	PERSON_FIND_RESP("person_find_resp"),
	
	PERSON_DEL_REQ("person_del_req"),
	PERSON_DEL_RESP("person_del_resp"),
	
	PERSON_LIST_FIND_REQ("person_list_find_req"),
	PERSON_LIST_FIND_RESP("person_list_find_resp"),
	
	PERSON_EXPIRE_TIME_ADD_REQ("person_expire_time_add_req"),
	PERSON_EXPIRE_TIME_ADD_RESP("person_expire_time_add_resp"),
	
	PERSON_EXPIRE_TIME_DEL_REQ("person_expire_time_del_req"),
	PERSON_EXPIRE_TIME_DEL_RESP("person_expire_time_del_resp"),
	
	PASSTIME_ADD_REQ("passtime_add_req"),
	PASSTIME_ADD_RESP("passtime_add_resp"),
	
	PASSTIME_DEL_REQ("passtime_del_req"),
	PASSTIME_DEL_RESP("passtime_del_resp"),
	
	FACE_ADD_REQ("face_add_req"),
	FACE_ADD_RESP("face_add_resp"),
	
	FACE_FIND_REQ("face_find_req"),
	FACE_FIND_RESP("face_find_resp"),
	
	FACE_DEL_REQ("face_del_req"),
	FACE_DEL_RESP("face_del_resp"),
	
	FACE_CLEAR_REQ("face_clear_req"),
	FACE_CLEAR_RESP("face_clear_resp"),
	
	/**
	 * Neither RECORD request has a handler in CommandRouter, so both are answered by the default
	 * handler.
	 */
	RECORD_LIST_REQ("record_list_req"),
	RECORD_LIST_RESP("record_list_resp"),
	
	RECORD_DEL_REQ("record_del_req"),
	RECORD_DEL_RESP("record_del_resp");
	
	/**
	 * This string is what matching and serialization use. Renaming the constant is harmless, but
	 * changing the string breaks routing for that command.
	 */
	private final String commandName;
	
	private CommandType(String commandName) {
		this.commandName = commandName;
	}
	
	public String getCommandName() {
		return commandName;
	}

}
