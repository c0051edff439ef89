<%-- versions.do: the versions of an item, with a form that deletes the versions checked. --%>
<%@ include file="header.jspf" %>
<p><logic:iterate id="p" name="parentContainers"><a href="container.do?id=${p.id}"><bean:write name="p"
  property="name"/></a> &gt; </logic:iterate></p>
<h1>Versions of <bean:write name="content" property="name"/></h1>
<form method="post" action="delete.do">
  <input type="hidden" name="id" value="${gridResultsForm.param}"/>
  <input type="hidden" name="forwardId" value="${gridResultsForm.param}"/>
  <input type="hidden" name="forwardUrl" value="/versions.do"/>
  <jsp:include page="/grid">
    <jsp:param name="id" value="versions"/>
    <jsp:param name="data" value="com.torneno.content.dataclasses.ContentVersionsData"/>
    <jsp:param name="columns" value="versionId:Version,name:Name,size:Size,creator:Creator,createdTimestamp:Created"/>
    <jsp:param name="link" value="item.do?id={id}&version={versionId}"/>
    <jsp:param name="url" value="versions.do?id=${gridResultsForm.param}"/>
    <jsp:param name="select" value="version:versionId"/>
  </jsp:include>
  <p><input type="submit" value="Delete selected versions"/></p>
</form>
</body>
</html>
