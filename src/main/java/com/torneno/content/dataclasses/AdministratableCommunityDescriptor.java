/*
 * Holds a copy of a community's id, name and type, taken once in the constructor;
 * AdministratableCommunityChildrenData puts it in place of the Community to mark the ones the user
 * can administer.
 */
package com.torneno.content.dataclasses;

import com.torneno.suiteapi.knowledge.Community;

public class AdministratableCommunityDescriptor {
  private Long _id;
  private String _name;
  private Integer _type; 
  
  public AdministratableCommunityDescriptor(Community c_) {
    setId(c_.getId());
    setName(c_.getName());
    setType(c_.getType());
  }
 
  public Long getId() {
    return _id;
  }
  public void setId(Long id_) {
    this._id = id_;
  }
  public String getName() {
    return _name;
  }
  public void setName(String name_) {
    this._name = name_;
  }
  public Integer getType() {
    return _type;
  }
  public void setType(Integer type_) {
    this._type = type_;
  }
}
