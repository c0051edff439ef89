<%-- Every forward of item.do that shows an item: its properties, and what can be done with it. --%>
<%@ include file="header.jspf" %>
<bean:parameter id="view" name="view" value=""/>
<h1><bean:write name="content" property="name"/></h1>
<table>
  <tr><th>Id</th><td>${content.id}</td></tr>
  <tr><th>Kind</th><td><bean:write name="view"/> (type ${content.type}, subtype ${content.subtype})</td></tr>
  <tr><th>Description</th><td><bean:write name="content" property="description" ignore="true"/></td></tr>
  <tr><th>Creator</th><td><bean:write name="content" property="creator" ignore="true"/></td></tr>
  <tr><th>Created</th><td>${content.createdTimestamp}</td></tr>
  <tr><th>In</th><td><a href="container.do?id=${content.parent}">${content.parent}</a></td></tr>
<logic:equal name="content" property="type" value="1">
  <tr><th>Version</th><td>${content.versionId}</td></tr>
  <tr><th>File</th><td><bean:write name="content" property="extension" ignore="true"/>, ${content.size} bytes</td></tr>
</logic:equal>
</table>
<logic:equal name="content" property="type" value="1">
  <p><a href="download?id=${content.id}&amp;version=${content.versionId}">Download</a>
    | <a href="versions.do?id=${content.id}">Versions</a></p>
  <p><img src="download/thumbnail?id=${content.id}&amp;version=${content.versionId}" alt="(no preview)"/></p>
</logic:equal>
<logic:greaterThan name="content" property="type" value="1"><logic:lessThan name="content" property="type" value="32">
  <p><a href="container.do?id=${content.id}">Open</a></p>
</logic:lessThan></logic:greaterThan>
<form method="post" action="discuss.do">
  <input type="hidden" name="id" value="${content.id}"/><input type="submit" value="Discuss"/>
</form>
<form method="post" action="delete.do">
  <input type="hidden" name="id" value="${content.id}"/><input type="hidden" name="forwardId" value="${content.parent}"/>
  <input type="submit" value="Delete"/>
</form>
</body>
</html>
