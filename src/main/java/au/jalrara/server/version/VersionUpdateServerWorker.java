/*
 * Serves one client connection of the version-update protocol. A version-hello command fixes the
 * context and client key and selects the element factory for that context. It gathers system,
 * app-config and origin properties and, when it carries a version-list, replies with the newer
 * versions. Later version-list commands reuse that factory. Each requested entry is mapped through
 * the element factory to a replacement pair or kept as it is.
 */
package au.jalrara.server.version;

import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.server.ServerException;
import au.jalrara.server.command.Command;
import au.jalrara.server.command.CommandDecodeException;
import au.jalrara.server.command.CommandDecoder;
import au.jalrara.server.command.CommandWorker;
import au.jalrara.server.command.RemoteCommandClient;

import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

public class VersionUpdateServerWorker extends CommandWorker implements VersionConstants {

	VersionFactory factory;
	private static final String MYKEY = "<KEYSTORE_PASSWORD>";
	
	
	Socket socket;
	String context = null;
	String key = null;
	Vector<String> list = new Vector<String>();
	IndexMap<String, String> systemList = null;
	IndexMap<String, String> appConfigList = null;
	IndexMap<String, String> originList = null;
	/**
	 * Set by version-hello; while it is null, a version-list command gets an empty reply.
	 */
	VersionFactory.VersionElementFactory contextFactory;
	
	public VersionUpdateServerWorker(Socket s, VersionFactory factory) throws IOException {
		super(new RemoteCommandClient(s));
		this.factory = factory;
		
	}
	/* (non-Javadoc)
	 * @see au.jalrara.server.command.CommandWorker#handleCommand(au.jalrara.server.command.Command)
	 */
	@Override
	protected void handleCommand(Command cmd) throws CommandDecodeException,
			IOException, ServerException {
		if(isLevelEnabled(TRACE))
			trace("handleCommand", "Command: " + cmd.toString());
		
		// The origin map is rebuilt on every hello. systemList and appConfigList are replaced only
		// when the hello carries those sections, so otherwise the maps from an earlier hello on
		// this worker, or null, are passed on.
		if("version-hello".equals(cmd.getName())){
			
			context = cmd.getParameterByName("version-hello").getStringValue();
			key = cmd.getParameterByName("version-key").getStringValue();
			contextFactory = factory.getInstance(context);
			originList = new IndexMap<String, String>();
			// add the client key as origin property
			originList.add("version-key", key);
			
			Command requestList[] = cmd.getSubCommandsByName("version-list");
			
			// A hello without a version-list is answered by echoing the client key under
			// version-hello, and the request context is not set.
			if((requestList == null) || (requestList.length == 0))
			{
				Command reply = new Command("version-hello");
				reply.addParameter("version-hello", key);
				sendCommand(reply);
				return;
			}
			
			// Only the first version-list sub-command is answered.
			Command rl = requestList[0];
			
			requestList = cmd.getSubCommandsByName("version-system");
			
			if((requestList != null) && (requestList.length > 0))
			{
				systemList = new IndexMap<String, String>();
				for (int i = 0; i < requestList.length; i++) {
					CommandDecoder.exportParameters(requestList[i], systemList);
				}
			}
			
			requestList = cmd.getSubCommandsByName("version-appconfig");
			
			if((requestList != null) && (requestList.length > 0))
			{
				appConfigList = new IndexMap<String, String>();
				for (int i = 0; i < requestList.length; i++) {
					CommandDecoder.exportParameters(requestList[i], appConfigList);
				}
			}
						
			requestList = cmd.getSubCommandsByName("version-origin");
			
			if((requestList != null) && (requestList.length > 0))
			{
				for (int i = 0; i < requestList.length; i++) {
					CommandDecoder.exportParameters(requestList[i], originList);
				}
			}
			
			contextFactory.setRequstContext(systemList, appConfigList, originList);
			
			Command reply = new Command("version-list");
			testAssemble(reply, rl);
			
			sendCommand(reply);

		}
		else if("version-list".equals(cmd.getName())){
			
			Command reply = new Command("version-list");
			if(contextFactory != null)
				testAssemble(reply, cmd);
			sendCommand(reply);
			
		}
		
	}
	protected void testAssemble(Command reply, Command request)
	{
		Command[] requestsByType = request.getSubCommands();
		
		for (int i = 0; i < requestsByType.length; i++) {
			// Each sub-command's name is the numeric type, so "2" gives type 2 and a non-numeric
			// name throws NumberFormatException. The reply sub-command keeps the same name.
			int type = Integer.valueOf(requestsByType[i].getName());
			Vector<String> v = new Vector<String>();
			CommandDecoder.exportParameters(requestsByType[i], v);
			IndexMap<String, String> replyList = assembleNewer(v, type);
			Command set = new Command(requestsByType[i].getName());
			reply.addCommand(set);
			for (int j = 0; j < replyList.size(); j++) {
				set.addParameter(replyList.keyAt(j), replyList.valueAt(j));	
			}
		}
	}
	
	protected IndexMap<String, String> assembleNewer(Vector<String> l, int type)
	{
		IndexMap<String, String> rmap = new IndexMap<String, String>();
		// Example: for entry "lib.jar", a null result gives lib.jar mapped to VERSION_KEEP. A
		// result of {"p","q"} gives p mapped to q, keyed by the factory's first element rather
		// than by the entry.
		for (int i = 0; i < l.size(); i++) {
			String ls = l.get(i);
			String[] set = contextFactory.assembleNewer(ls, type);
			if(set != null)
			{
				rmap.add(set[0], set[1]);
			
			}
			else
			{
				rmap.add(ls, "VERSION_KEEP");
			}
			
		}
		return rmap;
	}
}
