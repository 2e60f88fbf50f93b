/*
 * Builds the routing table for the web admin API. The constructor registers six POST routes under
 * /web/api, each pairing an unmodifiable path-and-method mapping with a handler that receives the
 * single AuthService instance. The framework reads the table through getMappingMap and the service
 * through getHost. Login and logout carry an empty Addition, while the password-check,
 * password-update and server get/update routes carry an Addition holding the string 'login' and
 * the boolean true.
 */
package com.lantedor.android.tdxface.web.controller;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.mapping.Addition;
import com.yanzhenjie.andserver.mapping.Mapping;
import com.yanzhenjie.andserver.mapping.Method;
import com.yanzhenjie.andserver.mapping.Path;
import com.yanzhenjie.andserver.mapping.UnmodifiableMapping;
import com.yanzhenjie.andserver.mapping.UnmodifiableMethod;
import com.yanzhenjie.andserver.mapping.UnmodifiablePath;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RouteAdapter extends MappingAdapter {

    /**
     * Created once with the adapter and handed to every handler, so all six routes act on the same
     * service object.
     */
    private AuthService authService = new AuthService();

    /**
     * LinkedHashMap keeps registration order when the map is iterated. Its keys are the
     * UnmodifiableMapping objects built below.
     */
    private Map<Mapping, RequestHandler> handlers = new LinkedHashMap<Mapping, RequestHandler>();

    public RouteAdapter() {
        // 用户登录
        {
			// Each block follows the same steps: add a Path rule and a POST Method rule, and wrap
			// both as unmodifiable. The resulting wrapper mapping serves as both the map key and
			// the handler's own mapping.
			Mapping mapping = new Mapping();
			
			Path path = new Path();
			path.addRule("/web/api/login");
			mapping.setPath(new UnmodifiablePath(path));
			
					
					Method method = new Method();
					method.addRule("POST");
					mapping.setMethod(new UnmodifiableMethod(method));
				
			UnmodifiableMapping umapping = new UnmodifiableMapping(mapping);
			Addition addition = new Addition();
			
							
							// Every handler here receives the debug flag true. On this route the
							// Addition is left empty.
							handlers.put(umapping, new LoginHandler(getAuthService(), umapping, addition, true));
						
			}
		// 退出登录
        {
			Mapping mapping = new Mapping();
			
			Path path = new Path();
			path.addRule("/web/api/logout");
			mapping.setPath(new UnmodifiablePath(path));
			
					
					Method method = new Method();
					method.addRule("POST");
					mapping.setMethod(new UnmodifiableMethod(method));
				
			UnmodifiableMapping umapping = new UnmodifiableMapping(mapping);
			Addition addition = new Addition();
			
							
							handlers.put(umapping, new LogoutHandler(getAuthService(), umapping, addition, true));
						
			}
		// 检查密码
        {
			Mapping mapping = new Mapping();
			
			Path path = new Path();
			path.addRule("/web/api/user/check_pwd");
			mapping.setPath(new UnmodifiablePath(path));
			
					
					Method method = new Method();
					method.addRule("POST");
					mapping.setMethod(new UnmodifiableMethod(method));
				
			UnmodifiableMapping umapping = new UnmodifiableMapping(mapping);
			Addition addition = new Addition();
			
						// The string and boolean arrays are parallel, one entry each, pairing
						// 'login' with true. The same pair is set on the next three routes.
						addition.setStringType(new String[] { 
							"login" 
						});
						addition.setBooleanType(new boolean[] { 
							true 
						});
					
							
							handlers.put(umapping, new VerifyPasswordHandler(getAuthService(), umapping, addition, true));
						
			}
		// 修改密码
        {
			Mapping mapping = new Mapping();
			
			Path path = new Path();
			path.addRule("/web/api/user/update");
			mapping.setPath(new UnmodifiablePath(path));
			
					
					Method method = new Method();
					method.addRule("POST");
					mapping.setMethod(new UnmodifiableMethod(method));
				
			UnmodifiableMapping umapping = new UnmodifiableMapping(mapping);
			Addition addition = new Addition();
			
						addition.setStringType(new String[] { 
							"login" 
						});
						addition.setBooleanType(new boolean[] { 
							true 
						});
					
							
							// The password-update route is served by ChangePasswordHandler2, which
							// gets the same AuthService.
							handlers.put(umapping, new ChangePasswordHandler2(getAuthService(), umapping, addition, true));
						
			}
		// 获取配置
        {
			Mapping mapping = new Mapping();
			
			Path path = new Path();
			path.addRule("/web/api/server/get");
			mapping.setPath(new UnmodifiablePath(path));
			
					
					Method method = new Method();
					method.addRule("POST");
					mapping.setMethod(new UnmodifiableMethod(method));
				
			UnmodifiableMapping umapping = new UnmodifiableMapping(mapping);
			Addition addition = new Addition();
			
						addition.setStringType(new String[] { 
							"login" 
						});
						addition.setBooleanType(new boolean[] { 
							true 
						});
					
							
							// The server/get route uses GetDeviceInfoHandler with the shared
							// AuthService.
							handlers.put(umapping, new GetDeviceInfoHandler(getAuthService(), umapping, addition, true));
						
			}
		// 修改配置
        {
			Mapping mapping = new Mapping();
			
			Path path = new Path();
			path.addRule("/web/api/server/update");
			mapping.setPath(new UnmodifiablePath(path));
			
					
					Method method = new Method();
					method.addRule("POST");
					mapping.setMethod(new UnmodifiableMethod(method));
				
			UnmodifiableMapping umapping = new UnmodifiableMapping(mapping);
			Addition addition = new Addition();
			
						addition.setStringType(new String[] { 
							"login" 
						});
						addition.setBooleanType(new boolean[] { 
							true 
						});
					
							
							// server/update uses SetServerConfigHandler. Because it is the last
							// put, it is the last entry in iteration order.
							handlers.put(umapping, new SetServerConfigHandler(getAuthService(), umapping, addition, true));
						
			}
	}
  protected AuthService getAuthService() {
    return authService;
  }

  /**
   * Reports the shared AuthService as the adapter's host object.
   */
  @Override protected Object getHost() {
    return getAuthService();
  }

  @Override protected Map<Mapping, RequestHandler> getMappingMap() {
    return handlers;
  }
}
