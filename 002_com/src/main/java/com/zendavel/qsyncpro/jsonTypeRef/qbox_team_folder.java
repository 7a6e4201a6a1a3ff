package com.zendavel.qsyncpro.jsonTypeRef;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendavel.qsyncpro.QsyncAnnotation;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY)
@QsyncAnnotation.CGI(version="4.3")
public final class qbox_team_folder
{
	private int status;
	private int total;
	/**
	 * The field itself matches the key teamfolder, while the getTeam_folder/setTeam_folder pair
	 * gives Jackson a second property named team_folder, so a reply using either key fills this
	 * list.
	 */
	private ArrayList<TeamFolderItem> teamfolder;
    private List<teamFolderEvent> event;

    public int getStatus() { return status; }

    public void setStatus(int i) { status = i; }

    public int getTotal() { return total; }

    public void setTotal(int i) { total = i; }

    public ArrayList<TeamFolderItem> getTeam_folder() { return teamfolder;  }

    public void setTeam_folder(ArrayList<TeamFolderItem> ite) 	{ teamfolder = ite; }

    public List<teamFolderEvent> getEvent() {
		return event;
	}

	public void setEvent(List<teamFolderEvent> evt) {
		event = evt;
	}

	@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY)
	@QsyncAnnotation.CGI(version="4.2")
	public static final class teamFolderEvent
	{
		/**
		 * Field names are the JSON keys; int fields stay 0 and String fields stay null when the
		 * key is absent.
		 */
		private String share_id;
		private String date;
		private String desc;
		private int event_id;
		private int event_status;
		private int event_type;
		private String file;
		private String is_group;
		private int permission;
		private String target_name;
		private String time;
		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public int getEvent_id() {
			return event_id;
		}
		public void setEvent_id(int event_id) {
			this.event_id = event_id;
		}
		public int getEvent_status() {
			return event_status;
		}
		public void setEvent_status(int event_status) {
			this.event_status = event_status;
		}
		public int getEvent_type() {
			return event_type;
		}
		public void setEvent_type(int event_type) {
			this.event_type = event_type;
		}
		public String getFile() {
			return file;
		}
		public void setFile(String file) {
			this.file = file;
		}
		public String getIs_group() {
			return is_group;
		}
		public void setIs_group(String is_group) {
			this.is_group = is_group;
		}
		public int getPermission() {
			return permission;
		}
		public void setPermission(int permission) {
			this.permission = permission;
		}
		public String getShare_id() {
			return share_id;
		}
		public void setShare_id(String share_id) {
			this.share_id = share_id;
		}
		public String getTarget_name() {
			return target_name;
		}
		public void setTarget_name(String target_name) {
			this.target_name = target_name;
		}
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		
	}

	@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY)
	public static final class TeamFolderItem
	{
		/**
		 * Public and without accessors, so Jackson reads and writes it directly under the key
		 * event_id.
		 */
		public int event_id;
		private String description;
		private int expiration;
		private int file_exist;
		private int last_access;
		private String name;
		/**
		 * Usually not sent in the reply; FileItemCreator sets it from name, or from the matching
		 * receiver's display_name for type 8 items.
		 */
		private String displayName;
		private String nas_id;
		private String original_path;
		private String owner;
		private String parent_id;
		private String path;
		/**
		 * Taken as sent; nothing here keeps it in step with the size of the receiver list.
		 */
		private int receiver_number;
		private String related_path;
		private String share_id;
		private int status;
		private int type;
		private List<Receiver> receiver;

        public String getDescription() { return description; }

        public void setDescription(String str) { description = str; }

        public int getExpiration() { return expiration; }

        public void setExpiration(int i) { expiration = i; }

        public int getFile_exist() { return file_exist;  }

        public void setFile_exist(int i) { file_exist = i; }

        public int getLast_access() { return last_access; }

        public void setLast_access(int i) { last_access = i; }

        public String getName() { return name;	}

        public void setName(String str) { name = str; }

        public String getDisplayName() { return displayName;	}

        public void setDisplayName(String str) { displayName = str; }

        public String getNas_id() { return nas_id;  }

        public void setNas_id(String str) 	{	nas_id = str;  }

        public String getOriginal_path() { return original_path; }

        public void setOriginal_path(String str) { original_path = str; }

        public String getOwner() 	{	return owner;	}

        public void setOwner(String str) { owner = str; }

        public String getParent_id() {    return parent_id;	}

        public void setParent_id(String str) { parent_id = str;  }

        public String getPath() { return path; }

        public void setPath(String str) 	{ 	path = str;  }

        public int getReceiver_number() 	{ return receiver_number; }
        public void setReceiver_number(int i) 	{ receiver_number = i;   }

        public String getRelated_path() { return related_path;		}

        public void setRelated_path(String str) { related_path = str; }

        public String getShare_id() { return share_id; }

        public void setShare_id(String str) 	{ share_id = str;  }

        public int getStatus() { return status; }
        public void setStatus(int i) { status = i;   }

        public int getType() {  return type;    }
        public void setType(int i) {    type = i;   }

        /**
         * Jackson strips the get/set prefix and keeps the lowercase remainder, so this pair and
         * the field both map to the key receiver.
         */
        public List<Receiver> getreceiver()    { return receiver; }
        public void setreceiver(List<Receiver> items) { receiver = items; }

    }

	@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY)
	public static final class Receiver
	{
		private String name;
		private int permission;
		private int status;
		private String display_name;

        public Receiver()
        {

        }

        /**
         * Builds a receiver in code; Jackson uses the no-argument constructor and fills the fields
         * itself.
         */
        public Receiver(String str, int per, int nStatus, String dple_name)
        {
            name = str;
            permission = per;
            status = nStatus;
            display_name = dple_name;
        }

        public String getDisplay_name() {
            return display_name;
        }
        public void setDisplay_name(String dise) {
            display_name = dise;
        }

        public String getName() { return name;		}
        public void setName(String str) { name = str;}

        public int getPermission() {  return permission; }
        public void setPermission(int i) { permission = i;		}

        public int getStatus()  { return status; }
        public void setStatus(int i) 	{ status = i;  }
    }

	/**
	 * Custom deserializer for TeamFolderItem that filters receivers for the user name given at
	 * construction.
	 */
	static public final class FileItemCreator extends JsonDeserializer<TeamFolderItem>
	{

		/**
		 * Compared to each receiver name without regard to case.
		 */
		private String mCurrentUserName = null;

		public FileItemCreator(String currentUserName)
		{
			mCurrentUserName = currentUserName;
		}

		@Override
		public TeamFolderItem deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
		{
			// Reads the whole item object into a tree so it can be bound by a separate mapper.
			JsonNode HashMap = jp.getCodec().readTree(jp);
			// A new mapper has none of this program's registered deserializers, so convertValue
			// binds TeamFolderItem with the default bean logic instead of calling back into this
			// method.
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			// Unknown keys are skipped, and keys match fields regardless of case, so "Share_ID"
			// fills share_id.
			objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
			TeamFolderItem Item = objectMapper.convertValue(HashMap, TeamFolderItem.class);

			// Default display name is the folder name; it stays that way unless a type 8 item has
			// a matching receiver with a non-empty display_name.
			String strDisplayName = Item.getName();
			Item.setDisplayName(strDisplayName);

			if ((Item != null) && (Item.getType() == 8))
			{
				// Keep only the current user's receiver entry; drop the item if that entry has status 128 or 16
				List<Receiver> lstReceiver =  Item.getreceiver();
				if (lstReceiver != null)
				{
					Iterator<Receiver> nextReceiver = lstReceiver.iterator();
					// nIndex moves in step with the iterator so set() can blank the current
					// element; set does not change the list size, so the iterator keeps working.
					for (int nIndex = 0; nextReceiver.hasNext(); nIndex++) {

						Receiver currentReceiver = nextReceiver.next();

						boolean bIsCurrentUserName = currentReceiver.getName().equalsIgnoreCase(mCurrentUserName);
						if (bIsCurrentUserName)
						{
							// Any matching receiver with status 128 or 16 makes the method return
							// null for the whole item.
							if ((currentReceiver.getStatus() == 128) || (currentReceiver.getStatus() == 16))
							{
								return null;
							}

							// A null or empty display_name leaves the folder name in place.
							if ((currentReceiver.getDisplay_name() != null) && !currentReceiver.getDisplay_name().isEmpty())
							{
								strDisplayName = currentReceiver.getDisplay_name();
							}
						}else{
							// Non-matching entries are nulled now and removed after the loop, e.g.
							// receivers [alice, Bob, carol] with user "bob" become [null, Bob,
							// null] and then [Bob].
							lstReceiver.set(nIndex, null);
						}

					}
					// Removes every null, leaving only entries whose name matched.
					lstReceiver.removeAll(Collections.singleton(null));

					// With several matching entries, the last non-empty display_name seen wins.
					Item.setDisplayName(strDisplayName);

				}
			}

			return Item;
		}
	}

    /**
     * Builds a folder FileItem for one team folder, with name as the name and displayName as the
     * title.
     */
    static public FileItem transferTeamFolderItemToQCL_FileItem(TeamFolderItem teamFolderItem,String strCurPath)
    {
        FileItem currentItem = new FileItem();

        String title = teamFolderItem.getName();
        String displayName = teamFolderItem.getDisplayName();
        String targetPath = strCurPath + "qtf://" + teamFolderItem.getShare_id();

        currentItem.setName(title);
        currentItem.setTitle(displayName);
        // Size is fixed at "0", and the item is marked as a team sub folder that has sub folders.
        currentItem.setSize("0");
        currentItem.setPath("qtf://" + teamFolderItem.getShare_id());
        currentItem.setTargetPathAndDisplayPath(targetPath, teamFolderItem.getDisplayName());
        currentItem.setOriginalPath(teamFolderItem.getOriginal_path());
        currentItem.setType(CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB);
        currentItem.setHasSubFolder(true);
        currentItem.setTeamFolderType((byte) 2);
        return currentItem;
    }

    /**
     * Maps each item in order to one FileItem with the same strCurPath; an empty list gives an
     * empty result.
     */
    static public ArrayList<FileItem> transferTeamFolderListToQCL_FileItemList(ArrayList<TeamFolderItem> teamfolderItemlist ,String strCurPath)
    {
        ArrayList<FileItem> listQclFolderItem = new ArrayList<FileItem>();
        for (TeamFolderItem teamFolder : teamfolderItemlist )
        {
            FileItem item = qbox_team_folder.transferTeamFolderItemToQCL_FileItem(teamFolder,strCurPath);
            listQclFolderItem.add(item);
        }
        return listQclFolderItem;
    }

    /**
     * Maps the item's path to the value TeamFolderManager.parseFilePath returns for its
     * original_path; a null map returns without any change.
     */
    @Deprecated
    static public void transferTeamFolderListToNormalPath( Hashtable<String, String> pathMap, TeamFolderItem teamFolderItem, boolean isQboxAPI) {
        if(pathMap == null)
            return;
		String normalPath = TeamFolderManager.parseFilePath(teamFolderItem.getOriginal_path(), isQboxAPI);
		pathMap.put(teamFolderItem.getPath(), normalPath);
    }

    /**
     * Fills one shared map; when two items have the same path, the later item's value replaces the
     * earlier one.
     */
    @Deprecated
    static public void transferTeamFolderListToNormalPathHashTable(Hashtable<String, String> pathMap, ArrayList<TeamFolderItem> itemList, boolean isQboxAPI)
    {
        for (TeamFolderItem item : itemList)
        {
            transferTeamFolderListToNormalPath(pathMap, item, isQboxAPI);
        }
    }

}
