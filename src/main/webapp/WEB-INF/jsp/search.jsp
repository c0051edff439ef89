<%-- search.do: the items under a container whose names match the query. --%>
<%@ include file="header.jspf" %>
<h1>Search results for "<bean:write name="query" ignore="true"/>"</h1>
<jsp:include page="/grid">
  <jsp:param name="id" value="results"/>
  <jsp:param name="data" value="com.torneno.content.dataclasses.SearchData"/>
  <jsp:param name="columns" value="name:Name,extension:Type,parentName:In"/>
</jsp:include>
</body>
</html>
