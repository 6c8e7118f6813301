/*
 * Wraps a media-server browse object together with a key, and returns it as a Container or as an
 * Item depending on containerFlag. Equality and hashing use only the key, so two nodes with the
 * same key count as equal whatever object they hold.
 */
package com.galsaza.model;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class BrowseNode {
      private String key;
      private DIDLObject item;
      private Boolean containerFlag, superLevelFlag;
      

	  public Container getContainer(){
		  if(containerFlag)
				  return (Container)item;
		  else
			  return null;
	  }
      
	  public Item getItem(){
		  if(containerFlag)
			  return null;
		  else 
			  return (Item)item;
	  }  
	  	  
	  public Boolean isContainer(){
		  return containerFlag;
	  }
	  
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null || getClass() != obj.getClass())
				return false;

			BrowseNode that = (BrowseNode) obj;

			return this.key.equals(that.key);
		}
		
		@Override
		public int hashCode() {
			return key.hashCode();
		}
		
		@Override
		public String toString(){
			// The super-level check wins over the container check, and containers get a leading
			// space before their title.
			if(superLevelFlag)
				return "Super Level";
			else if(containerFlag)
				return " " + item.getTitle();
			else 
				return item.getTitle();
		}	  
      
	
	
}
