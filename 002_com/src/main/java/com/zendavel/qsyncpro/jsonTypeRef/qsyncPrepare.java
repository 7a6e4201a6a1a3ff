/*
 * Jackson binding for a prepare reply, holding version strings, the SUID, UID and CUID ids, MAC0
 * and int flags for booting, migrating, qbox_cgi and backup or restore. With field visibility ANY,
 * a key can match the field name exactly, such as "SUID", and the accessors also give Jackson a
 * second name for some properties, such as "suid" from getSUID.
 */
package com.zendavel.qsyncpro.jsonTypeRef;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY)
public final class qsyncPrepare
{
	private String Qsync_version;
	private String SUID;
	private String UID;
	private String CUID;
	private String versioning_version;
	/**
	 * Int flags as sent; they stay 0 when the key is missing.
	 */
	private int is_booting;
	private int is_migrating;
	private String MAC0;
	/**
	 * Defaults of 0 and "" are kept when the reply omits qbox_cgi, Qsync_qpkg_version or
	 * is_backuping_restoring, so these getters do not return null for a missing key.
	 */
	private int qbox_cgi = 0;
	private String Qsync_qpkg_version = "";
	private int is_backuping_restoring = 0;
	
	public String getVersioning_version()
	{
		return versioning_version;
	}
	
	public void setVersioning_version(String version)
	{
		versioning_version = version;
	}
	
	public int getIs_booting()
	{
		return is_booting;
	}
	
	public void setIs_booting(int i)
	{
		is_booting = i;
	}
	
	public int getIs_migrating()
	{
		return is_migrating;
	}
	
	public void setIs_migrating(int i)
	{
		is_migrating = i;
	}
	
	public String getMAC0()
	{
		return MAC0;
	}
	
	public void setMAC0(String str)
	{
		MAC0 = str;
	}
	
	public int getQbox_cgi()
	{
		return qbox_cgi;
	}
	
	public void setQbox_cgi(int qboxcgi)
	{
		qbox_cgi = qboxcgi;
	}
	
	public String getQsync_version()
	{
		return Qsync_version;
	}
	
	public void setQsync_version(String qsyncVersion)
	{
		Qsync_version = qsyncVersion;
	}
	
	public String getSUID()
	{
		return SUID;
	}
	
	public void setSUID(String sUID)
	{
		SUID = sUID;
	}
	
	public String getUID()
	{
		return UID;
	}
	
	public void setUID(String uid)
	{
		UID = uid;
	}
	
	public String getCUID()
	{
		return CUID;
	}
	
	public void setCUID(String cuid)
	{
		CUID = cuid;
	}
	
	public String getQsync_qpkg_version()
	{
		return Qsync_qpkg_version;
	}
	
	public void setQsync_qpkg_version(String qsyncQpkgVersion)
	{
		Qsync_qpkg_version = qsyncQpkgVersion;
	}
	
	public int getIs_backuping_restoring()
	{
		return is_backuping_restoring;
	}
	
	public void setIs_backuping_restoring(int is_backuping_restoring)
	{
		this.is_backuping_restoring = is_backuping_restoring;
	}
}
