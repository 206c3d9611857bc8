/*
 * Pairs a peer's IP address with a user name and converts to and from the text form host#username.
 * Equality and hashing look only at the address, so entries that differ only in user name are
 * equal.
 */
package com.elnoren.booktransfer;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class PeerAddress {
	
	public  static final String SEPARATOR="#";
	public InetAddress address;	
	public String username;
	
	public PeerAddress(){}
	public PeerAddress(String u,InetAddress addr)
	{
		this.username=u;
		this.address=addr;	
	}	
	// parses "<host>#<username>"
	public static PeerAddress parse(String s)
	{
		PeerAddress instance=new PeerAddress();
		
		int index=s.indexOf(SEPARATOR);
		try{
			// If the host cannot be resolved, address stays null while the user name is still set.
			instance.address=InetAddress.getByName(s.substring(0,index));
		} catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		instance.username=s.substring(index+1);
		
		return instance;
	}
	
	public InetAddress getAddress() {
		return address;
	}
	public String getUsername() {
		return username;
	}

	public void setAddress(InetAddress address) {
		this.address = address;
	}
	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this==obj) return true;
		if(obj==null) return false;
		if(getClass()!=obj.getClass()) return false;
		PeerAddress other=(PeerAddress)obj;
		
		if(address==null)
		{
			if(other.address!=null) return false;
		}else if(!address.equals(other.address)) return false;
		
		return true;
	}
	@Override
	public int hashCode()
	{
		final int prime=31;
		int result=1;
		result=prime*result+((address==null)? 0:address.hashCode());
		return result;
	}
	
	/**
	 * Yields the host#username form parse reads, using the literal IP address as the host.
	 * It throws if address is null.
	 */
	public String toString()
	{
		return address.getHostAddress()+SEPARATOR+username;
	}
}
