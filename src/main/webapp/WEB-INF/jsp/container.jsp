<%-- container.do: a container (or a root) with the tree beside it, its children grid with the
     delete and move form, and the knowledge center's or the roots' own grids. --%>
<%@ include file="header.jspf" %>
<%
  // the tree opens the trail down to the container shown
  StringBuilder open = new StringBuilder();
  java.util.List<?> trail = (java.util.List<?>) request.getAttribute("parentContainers");
  if (trail != null) {
    for (Object parent : trail) {
      open.append(((com.torneno.suiteapi.content.Content) parent).getId()).append(',');
    }
  }
  open.append(((com.torneno.content.forms.GridResultsForm) request.getAttribute("gridResultsForm")).getParam());
%>
<table><tr><td valign="top" width="25%">
<jsp:include page="/tree">
  <jsp:param name="builder" value="com.torneno.content.asi.GenericContainerBuilder"/>
  <jsp:param name="open" value="<%= open.toString() %>"/>
</jsp:include>
</td><td valign="top">

<logic:present name="rootContainers">
  <h1><bean:write name="rootContainers"/></h1>
  <logic:present name="isSubscribed"><p>Subscribed: ${isSubscribed}</p></logic:present>
</logic:present>
<logic:notPresent name="rootContainers">
  <p><logic:iterate id="p" name="parentContainers"><a href="container.do?id=${p.id}"><bean:write name="p"
    property="name"/></a> &gt; </logic:iterate></p>
  <h1><bean:write name="content" property="name"/></h1>
  <p>Access level ${containerAccessLevel}; changes need approval: ${changesRequireApproval}
  | <a href="item.do?id=${content.id}">Properties</a></p>
  <logic:present name="pendingUsers">
    <p>Expired documents: ${ExpiredCounter}; users asking for access: ${pendingUsers};
    changes waiting for approval: ${pendingChangesForApprovalCount}; subscribed: ${isSubscribed}</p>
  </logic:present>
</logic:notPresent>

<form method="get" action="search.do">
  <input type="hidden" name="id" value="${gridResultsForm.param == 0 ? -1 : gridResultsForm.param}"/>
  <input name="query"/><input type="submit" value="Search"/>
  | <a href="favorites.do?id=${gridResultsForm.param == 0 ? -1 : gridResultsForm.param}">Favorites</a>
</form>

<form method="post" action="delete.do">
  <input type="hidden" name="forwardId" value="${gridResultsForm.param}"/>
  <logic:notPresent name="rootContainers">
    <input type="hidden" name="folderId" value="${gridResultsForm.param}"/>
  </logic:notPresent>
  <logic:present name="rootContainers">
    <jsp:include page="/grid">
      <jsp:param name="id" value="children"/>
      <jsp:param name="data" value="com.torneno.content.dataclasses.ContainerRootChildrenData"/>
      <jsp:param name="columns" value="name:Name,description:Description,creator:Creator"/>
      <jsp:param name="url" value="container.do?id=${gridResultsForm.param}"/>
      <jsp:param name="select" value="id"/>
    </jsp:include>
  </logic:present>
  <logic:notPresent name="rootContainers">
    <jsp:include page="/grid">
      <jsp:param name="id" value="children"/>
      <jsp:param name="data" value="com.torneno.content.dataclasses.ContainerChildrenData"/>
      <jsp:param name="config" value="show-advertised=true"/>
      <jsp:param name="columns" value="name:Name,extension:Type,size:Size,creator:Creator,updatedTimestamp:Updated"/>
      <jsp:param name="url" value="container.do?id=${gridResultsForm.param}"/>
      <jsp:param name="select" value="id"/>
    </jsp:include>
  </logic:notPresent>
  <p><input type="submit" value="Delete selected"/>
  | move selected into the container with id <input name="parent" size="6"/>
  <input type="submit" formaction="move.do" value="Move"/></p>
</form>

<logic:present name="pendingUsers">
  <jsp:useBean id="kcForm" class="com.torneno.km.forms.KcPropertiesForm" scope="request"/>
  <jsp:setProperty name="kcForm" property="kcId" value="${content.id}"/>
  <h2>Expired documents</h2>
  <jsp:include page="/grid">
    <jsp:param name="id" value="expired"/>
    <jsp:param name="data" value="com.torneno.content.dataclasses.KnowledgeCenterExpiredDocumentsData"/>
    <jsp:param name="columns" value="name:Name,expirationTimestamp:Expired"/>
    <jsp:param name="url" value="container.do?id=${content.id}"/>
  </jsp:include>
  <h2>Most popular documents</h2>
  <jsp:include page="/grid">
    <jsp:param name="id" value="popular"/>
    <jsp:param name="data" value="com.torneno.content.dataclasses.MostPopularDocumentsData"/>
    <jsp:param name="columns" value="name:Name,downloads:Downloads"/>
    <jsp:param name="url" value="container.do?id=${content.id}"/>
  </jsp:include>
  <h2>Recent downloads</h2>
  <jsp:include page="/grid">
    <jsp:param name="id" value="downloads"/>
    <jsp:param name="data" value="com.torneno.content.dataclasses.RecentDownloadActivityData"/>
    <jsp:param name="columns" value="day:Day,downloads:Downloads"/>
    <jsp:param name="url" value="container.do?id=${content.id}"/>
  </jsp:include>
  <h2>Changes waiting for approval</h2>
  <jsp:include page="/grid">
    <jsp:param name="id" value="pending"/>
    <jsp:param name="data" value="com.torneno.content.dataclasses.PendingChangesData"/>
    <jsp:param name="form" value="kcForm"/>
    <jsp:param name="columns" value="name:Name,attributes(actionRequested):Change,attributes(actionRequester):Asked by"/>
    <jsp:param name="url" value="container.do?id=${content.id}"/>
  </jsp:include>
</logic:present>

<logic:present name="rootContainers"><logic:present role="sysadmin,collabadmin">
  <jsp:useBean id="browseForm" class="com.torneno.asi.components.browse.BrowseForm" scope="request"/>
  <jsp:setProperty name="browseForm" property="rootNodeId" value="-1"/>
  <h2>Communities you administer</h2>
  <jsp:include page="/grid">
    <jsp:param name="id" value="administrable"/>
    <jsp:param name="data" value="com.torneno.content.dataclasses.AdministratableCommunityChildrenData"/>
    <jsp:param name="form" value="browseForm"/>
    <jsp:param name="columns" value="name:Name"/>
    <jsp:param name="url" value="container.do?id=${gridResultsForm.param}"/>
  </jsp:include>
  <h2>Deactivated content</h2>
  <jsp:include page="/grid">
    <jsp:param name="id" value="deactivated"/>
    <jsp:param name="data" value="com.torneno.content.dataclasses.DeactivatedContentsData"/>
    <jsp:param name="config" value="container-mask=TYPE_ALL"/>
    <jsp:param name="columns" value="name:Name,type:Type,creator:Creator"/>
    <jsp:param name="url" value="container.do?id=${gridResultsForm.param}"/>
  </jsp:include>
</logic:present></logic:present>
</td></tr></table>
</body>
</html>
