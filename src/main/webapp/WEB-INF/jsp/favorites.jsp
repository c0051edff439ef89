<%-- favorites.do: the user's favorites under a container. --%>
<%@ include file="header.jspf" %>
<h1>Favorites</h1>
<jsp:include page="/grid">
  <jsp:param name="id" value="favorites"/>
  <jsp:param name="data" value="com.torneno.content.dataclasses.FavoritesData"/>
  <jsp:param name="columns" value="name:Name,extension:Type,parentName:In"/>
</jsp:include>
</body>
</html>
